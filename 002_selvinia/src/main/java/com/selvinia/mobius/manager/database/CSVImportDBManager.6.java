package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

public class CSVImportDBManager implements DBManagerConstants {

	protected DBConnection dbConnection = null;

	/**
	 * CSVから読み込んだサーバ情報を、各行のフラグに応じてサーバ・サービスとして登録・更新・削除する。
	 * 
	 * @param serverList
	 */
	public void registerPluginServer(CSVDataList serverList) throws DBAccessException {

		Logger.MANAGER.info("Execute Importing Server" + " SIZE=" + serverList.size() + " KEY=" + serverList.getTag());
		String sql = null;
		StringBuffer sb = null;
		OrderedMap[] map = null;
		int result = 0;

		for (Iterator iter = serverList.iterator(); iter.hasNext();) {

			CSVDataObject csvData = (CSVDataObject) iter.next();
			Sensor sensor = (Sensor) csvData.getValue();
			char flag = csvData.getFlag();
			String tag = null;

			switch (flag) {
			case 'D':

				tag = serverList.getTag();
				sb = new StringBuffer();
				sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
				if ("ServerName".equalsIgnoreCase(tag)) {
					sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName())).append("'");
				} else if ("ServerAddress".equalsIgnoreCase(tag)) {
					sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
				} else {
					sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
				}
				sql = sb.toString();

				try {

					map = dbConnection.select(sql);
					if (map.length < 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(1);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					} else if (map.length > 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					}

					Long targetID = Long.parseLong(map[0].get("ID"));

					sb = new StringBuffer();
					sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
					sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
					sb.append("ServiceType").append(" != '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
					sql = sb.toString();
					map = dbConnection.select(sql);
					if (map.length < 1) {

						sb = new StringBuffer();
						sb.append("DELETE FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						dbConnection.execute(sql);

						sb = new StringBuffer();
						sb.append("UPDATE ");
						sb.append("Server").append(" SET ").append("DeleteDate").append("='")
								.append(DateUtils.getSystemDate()).append("'");
						sb.append(" WHERE ");
						if (serverList.getTag().equalsIgnoreCase("ServerName")) {
							sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName()))
									.append("'");
						} else if (serverList.getTag().equalsIgnoreCase("ServerAddress")) {
							sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
						} else {
							sb.append("ID").append(" = ").append(sensor.getOwnerID());
						}
						sql = sb.toString();

						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to delete " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to detele " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}
					} else {

						sb = new StringBuffer();
						sb.append("DELETE FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						dbConnection.execute(sql);
					}
				} catch (SQLException e) {

					Logger.MANAGER.warning("Failed to delete " + sensor.getServiceType() + "Server." + " ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				break;
			case 'M':

				tag = serverList.getTag();
				sb = new StringBuffer();
				sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
				if ("ServerName".equalsIgnoreCase(tag)) {
					sb.append("Name").append(" = '").append(DataManager.escapeSpecials(sensor.getHostName())).append("'");
				} else if ("ServerAddress".equalsIgnoreCase(tag)) {
					sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
				} else {
					sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
				}
				sql = sb.toString();

				try {

					map = dbConnection.select(sql);
					if (map.length < 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(1);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					} else if (map.length > 1) {

						Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
								+ result + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType() + "Server."
								+ " RETURN=" + result);
					}

					String ip = map[0].get("IPAddress");
					String targetID = map[0].get("ID");

					if (!sensor.getIPAddress().equalsIgnoreCase(ip)) {

						// IPアドレスが変わる場合、変更先アドレスのサーバが削除済みの時のみ、それを消してから更新
						sb = new StringBuffer();
						sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
						sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
						sql = sb.toString();
						map = dbConnection.select(sql);
						if (map.length > 0) {

							if (map.length != 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(2);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}

							String delDate = map[0].get("DeleteDate");
							if (delDate == null || delDate.trim().length() < 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(2);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}

							sb = new StringBuffer();
							sb.append("DELETE FROM ").append("Server").append(" WHERE ");
							sb.append("IPAddress").append(" = '").append(DataManager.escapeSpecials(sensor.getIPAddress())).append("'");
							sql = sb.toString();
							int delResult = dbConnection.execute(sql);
							if (delResult < 1) {

								Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server."
										+ " RETURN=" + result + " SQL=" + sql);
								csvData.setError(1);

								throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
										+ "Server." + " RETURN=" + result);
							}
						}

						sql = getSensorModifySql(sensor, serverList.getTag(), true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}
					} else {

						sql = getSensorModifySql(sensor, serverList.getTag(), true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " RETURN="
									+ result + " SQL=" + sql);
							csvData.setError(1);

							throw new DBAccessException(csvData, "Failed to update " + sensor.getServiceType()
									+ "Server." + " RETURN=" + result);
						}

						// サービス情報が存在しない場合のみ、サービス登録処理
						sb = new StringBuffer();
						sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
						sb.append("Server_ID").append(" = '").append(targetID).append("' AND ");
						sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
						sql = sb.toString();
						map = dbConnection.select(sql);
						if (map.length < 1) {

							try {
								Long targetIDL = Long.parseLong(targetID);
								sensor.setOwnerID(targetIDL);
							} catch (NumberFormatException e) {

								Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
										+ " because of sql error." + " SQL=" + sql);
								csvData.setError(3);

								throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
										+ "Server" + " because of sql error.");
							}

							sql = getRegisterServiceSql(sensor, false);
							result = dbConnection.execute(sql);
							if (result < 1) {

								Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
										+ " because of sql error." + " SQL=" + sql);
								csvData.setError(3);

								throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
										+ "Server" + " because of sql error.");
							}
						}
					}
				} catch (SQLException e) {

					Logger.MANAGER.warning("Failed to update " + sensor.getServiceType() + "Server." + " ERROR="
							+ e.getMessage() + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				break;
			case 'I':

				break;
			}

			// 'D'・'I'・'M' 以外のフラグの時のみ、以下の登録処理を行う
			if (flag == 'D' || flag == 'I' || flag == 'M') {
				continue;
			}

			// 同一IDのサーバ情報が存在するかチェック
			sb = new StringBuffer();
			sb.append("SELECT * FROM ").append("Server").append(" WHERE ");
			sb.append("ID").append(" = '").append(sensor.getOwnerID()).append("'");
			sql = sb.toString();

			try {

				map = dbConnection.select(sql);
				if (map.length == 1) {

					String str = map[0].get("DeleteDate");
					if (str != null && str.trim().length() > 0) {

						sql = getSensorModifySql(sensor, "ServerID", true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);

							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");
						}
					}

					// サービス情報が存在するかチェック
					sb = new StringBuffer();
					sb.append("SELECT * FROM ").append("Service").append(" WHERE ");
					sb.append("Server_ID").append(" = '").append(sensor.getOwnerID()).append("' AND ");
					sb.append("ServiceType").append(" = '").append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType()))).append("'");
					sql = sb.toString();

					map = dbConnection.select(sql);
					if (map.length > 0) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of service duplicate." + " SQL=" + sql);
						csvData.setError(2);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
								+ " because of service duplicate.");
					}

					// サービス登録
					sql = getRegisterServiceSql(sensor, true);
					result = dbConnection.execute(sql);
					if (result < 1) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of sql error." + " SQL=" + sql);
						csvData.setError(3);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
								+ "Server" + " because of sql error.");
					}
					continue;
				}

				// 同一IPアドレスのサーバ情報が存在するかチェック
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Server");
				sb.append(" WHERE ");
				sb.append("IPAddress");
				sb.append(" = '");
				sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
				sb.append("'");
				sql = sb.toString();

				map = dbConnection.select(sql);
				if (map.length == 1) {

					String str = map[0].get("DeleteDate");
					if (str != null && str.trim().length() > 0) {

						sql = getSensorModifySql(sensor, "SensorAddress", true);
						result = dbConnection.execute(sql);
						if (result < 1) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);

							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");
						}

						// サービス登録処理を実行
						try {
							Long id = Long.parseLong(map[0].get("ID"));
							sensor.setOwnerID(id);

							// サービス情報が存在しない場合のみ、サービス登録処理
							sb = new StringBuffer();
							sb.append("SELECT * FROM ");
							sb.append("Service");
							sb.append(" WHERE ");
							sb.append("Server_ID");
							sb.append(" = '");
							sb.append(id);
							sb.append("' AND ");
							sb.append("ServiceType");
							sb.append(" = '");
							sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getServiceType())));
							sb.append("'");
							sql = sb.toString();

							map = dbConnection.select(sql);
							if (map.length < 1) {
								sql = getRegisterServiceSql(sensor, false);
								dbConnection.execute(sql);
							}

							continue;
						} catch (NumberFormatException e) {

							Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
									+ " because of sql error." + " SQL=" + sql);
							csvData.setError(3);
							throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
									+ "Server" + " because of sql error.");

						}
					} else {

						// 存在しているサーバが削除されていない場合
						csvData.setError(2);
						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
								+ " because of server duplicate.");
					}
				}

				// 該当サーバがなければサーバ登録
				sql = getRegisterSensorSql(sensor, true);

				result = dbConnection.execute(sql);
				if (result < 1) {

					Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error." + " SQL=" + sql);
					csvData.setError(3);

					throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error.");
				}

				try {
					// サービス登録処理
					sql = getRegisterServiceSql(sensor, false);

					result = dbConnection.execute(sql);
					if (result < 1) {

						Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
								+ " because of sql error." + " SQL=" + sql);
						csvData.setError(3);

						throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType()
								+ "Server" + " because of sql error.");
					}

				} catch (NumberFormatException e) {

					Logger.MANAGER.warning("Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error." + " SQL=" + sql);
					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, "Failed to register " + sensor.getServiceType() + "Server"
							+ " because of sql error.");
				}
			} catch (SQLException e) {

				Logger.MANAGER.warning("Failed to select " + sensor.getServiceType() + "Server." + " ERROR="
						+ e.getMessage() + " SQL=" + sql);
				csvData.setError(3);
				csvData.setErrorMessage(e.getLocalizedMessage());

				throw new DBAccessException(csvData, e);
			}

		}
	}

}
