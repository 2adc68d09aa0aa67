/*
 * Imports one parsed CSV bundle of servers, networks, services and network-server relations into
 * the database as a single transaction, and returns a message key that describes the outcome.
 * importCSVData takes a pooled connection, turns off auto-commit, then inserts servers, networks,
 * services and relations in that order. Each server or network insert yields a new ID, read back
 * as the table's maximum, and setServerID/setNetworkID write that ID into the in-memory services
 * and relations before those rows are inserted. A duplicate or failed insert rolls back the whole
 * import; the finally block restores auto-commit and closes the connection. The arrays and flags
 * live in instance fields, so one instance must not run two imports at the same time.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.server.SerConCSVData;
import com.selvinia.mobius.server.Server;
import com.selvinia.mobius.service.Service;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

public abstract class ServerImportDBManager implements DBManagerConstants
{
	/**
	 * Returned by registerServer, registerService and registerNetwork in place of an ID when a
	 * matching row already exists; importCSVData compares each returned ID against it.
	 */
	private final int DUPLICATE = -1;
	
	/**
	 * These four arrays are reloaded from the CSV data at the start of each import and are shared
	 * with setServerID and setNetworkID, which rewrite IDs inside them in place.
	 */
	private Server[] serverList;
	private Service[] serviceList;
	private Network[] networkList;
	private NetworkServerRelation[] relationList;
	/**
	 * Parallel to serviceList; an entry becomes true once that service's server ID has been
	 * rewritten, so it is never rewritten twice. Example: CSV servers 1 and 2, where server 1 gets
	 * new ID 2. A service with old ID 1 becomes 2 and is flagged, so when server 2 is processed
	 * (old ID 2) that service is skipped.
	 */
	private boolean[] serviceServerSet;
	/**
	 * Same guard as serviceServerSet, parallel to relationList, for the server-ID rewrite in
	 * relations.
	 */
	private boolean[] relationServerSet;
	/**
	 * Same guard, parallel to relationList, for the network-ID rewrite done by setNetworkID.
	 */
	private boolean[] relationNetworkSet;
		
	/**
	 * ACIDの整合性を維持するようにCSVファイルのデータを追加.
	 * <p>CSVファイルから読み込んだデータを単一のトランザクションで
	 *   データベースに追加する. データベースに追加できない場合はロールバックを行う.
	 * <p>自動コミットモードを false にする.(OFFにする)
	 * <p>処理が終わったら コミットまたはロールバックを行う 
	 * 　処理が終わったら 自動コミットモードを 　true に戻す.
	 * 
	 * @param data データベースに登録する業務データ
	 * @return 処理結果を表すメッセージキー
	 */
	public String importCSVData(final SerConCSVData data)
	{
		DBConnection dbConnection = null;
		serverList = data.getServers();
		serviceList = data.getServices();
		networkList = data.getNetworks();
		relationList = data.getNetworkServerRelations();
		// The flags are recreated on every call, sized zero when a list is null, so flags from an
		// earlier import never carry over.
		serviceServerSet = new boolean[null == serviceList ? 0 : serviceList.length];
		relationServerSet = new boolean[null == relationList ? 0 : relationList.length];
		relationNetworkSet = new boolean[null == relationList ? 0 : relationList.length];
		// DBConnectionを取得する.
		try
		{
			// If this fails, the method returns before anything is written, and each pool
			// exception maps to its own message key.
			dbConnection = DBConnectionPoolManager.getInstance().
																getConnection();
		}
		catch(DBConnectionNotPooledException e)
		{
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The DBPool Exception is"+e);
			return "koban.database.E0900016";
		}
		catch(DBConnectionFailedException e)
		{
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The DBPool Exception is"+e);
			return "koban.database.E0900015";
		}
		// autoCommitをfalseにする。
		try
		{
			// With auto-commit off, every insert below belongs to one transaction, so a duplicate
			// network can still undo servers that were inserted earlier.
			dbConnection.setAutoCommit(false);
			Logger.MANAGER.info("Set autoCommit mode to false.");
		}
		catch(SQLException e1)
		{
			// This block sits outside the later try/finally, so it restores auto-commit and closes
			// the connection itself before returning.
			try
			{
				dbConnection.setAutoCommit(true);
				Logger.MANAGER.info("Set autoCommit mode to true.");
			}
			catch(SQLException e)
			{
				Logger.EXCEPTION.log(Level.WARNING,
						"The Sql Exception is"+e);
			}
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is"+e1);
			dbConnection.close();
			return "koban.database.E0900015";
		}
		try
		{
			long oldID;
			long newID;
			//オブジェクトの登録を行う.
			// Server Insertを行う
			Logger.MANAGER.info("Inserts the servers.");
			// Servers and networks go first because their new IDs must be copied into services and
			// relations before those rows are inserted.
			for (int i=0;null != serverList && serverList.length > i;i++)
			{							
				// save old ID
				oldID = serverList[i].getServerID();
				// oldID is the ID as read from the CSV; setServerID below uses it to find the
				// services and relations that refer to this server.
				newID = registerServer(serverList[i], dbConnection);
				if (newID == DUPLICATE)
				{
					Logger.MANAGER.warning(serverList[i].getServerName() +
											" server already exists. "+
											"So rollback() is called.");
					// The rollback undoes every server inserted so far in this loop; the finally
					// block still runs after this return.
					rollback(dbConnection);
					return "koban.csv.E0920181";
				}
				// set new ID.
				setServerID(oldID, newID);
			}
			Logger.MANAGER.info("Success to insert server."+
					" server count is "+(null == serverList ? 0 : serverList.length));
			// Network Insertを行う. 
			Logger.MANAGER.info("Inserts the network.");
			for(int i=0;null!=networkList && networkList.length>i;i++)
			{
				oldID = networkList[i].getNetworkId();
				newID = registerNetwork(networkList[i],dbConnection);
				if (newID == DUPLICATE)
				{
					Logger.MANAGER.warning(networkList[i].getNetworkName() + 
								" network already exists. " + 
								"So rollback() is called.");
					rollback(dbConnection);
					return "koban.csv.E0920182";
				}
				setNetworkID(oldID, newID);
			}
			Logger.MANAGER.info("Success to insert network."+
					" network count is "+(null == networkList ? 0 : networkList.length));
			// Service Insertを行う.
			Logger.MANAGER.info("Inserts the service.");
			// Services are inserted with server IDs already rewritten; a service whose server ID
			// matched no imported server keeps its CSV value. The returned service ID is checked
			// only against DUPLICATE.
			for(int i=0;null!=serviceList && serviceList.length>i;i++)
			{
				newID = registerService(serviceList[i], dbConnection);
				if (newID == DUPLICATE)
				{
					Logger.MANAGER.warning("service already exists. " +
										"So rollback() is called. "+
										"service:"+serviceList[i].toString());
					rollback(dbConnection);
					return "koban.csv.E0920183";
				}
			}
			Logger.MANAGER.info("Success to insert service."+
					" service count is "+(null == serviceList ? 0 : serviceList.length));
			// Relation Insertを行う.
			Logger.MANAGER.info("Inserts the relation.");
			for(int i=0;null!=relationList && relationList.length>i;i++)
			{
				// Relations get no duplicate check here; a failed insert throws
				// InsertErrorException, which the catch below turns into a rollback.
				registerRelation(relationList[i], dbConnection);
			}
			Logger.MANAGER.info("Success to insert relation."+
					" relation count is "+(null == relationList ? 0 : relationList.length));
			Logger.MANAGER.info("Success to insert all csv data."+
					" So calls commit.");
			// Commit happens only after all four groups are inserted without a duplicate or an
			// exception.
			dbConnection.commit();
			return "koban.csv.S0220180";
		}
		catch (InsertErrorException e)
		{
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
			rollback(dbConnection);
			return "koban.csv.E0920180";
		}
		catch (SQLException e1)
		{
			Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
			Logger.EXCEPTION.log(Level.WARNING,
					"The Sql Exception is",e1);
			rollback(dbConnection);
			return "koban.csv.E0920180";
		}
		finally
		{
			if(null != dbConnection)
			{
				try
				{
					// This runs on every return after the connection was obtained, including the
					// duplicate returns, which puts the pooled connection back in auto-commit mode
					// before it is closed.
					dbConnection.setAutoCommit(true);
					Logger.MANAGER.info("Set autoCommit mode to true.");
				}
				catch(SQLException e)
				{
					Logger.EXCEPTION.log(Level.WARNING,
							"The Sql Exception is"+e);
				}
				dbConnection.close();
			}
		}
	}
	
	/**
	 * 新しく登録されたサーバIDをサービスとリレーションにセットする.
	 * @param oldID 関連する旧サーバID
	 * @param newID 関連する新サーバID
	 */

	private void setServerID(long oldID, long newID)
	{
		// A linear scan of both lists for each imported server, rewriting only entries not yet
		// flagged.
		for (int i=0;null != serviceList && serviceList.length > i;i++)
		{
			if (!serviceServerSet[i] && oldID == serviceList[i].getServerID())
			{
				serviceList[i].setServerID(newID);
				serviceServerSet[i] = true;
			}
		}
		for (int i=0;null != relationList && relationList.length > i;i++)
		{
			if (!relationServerSet[i] && oldID == relationList[i].getServerID())
			{
				relationList[i].setServerID(newID);
				relationServerSet[i] = true;
			}
		}
	}
	
	/**
	 * 新しく登録されたネットワークIDをリレーションにセットする.
	 * @param oldID 関連する旧ネットワークID
	 * @param newID 関連する新ネットワークID
	 */

	private void setNetworkID(long oldID, long newID)
	{
		// Same unflagged-only rewrite as setServerID, applied to the network side of each
		// relation.
		for (int i=0;null != relationList && relationList.length > i;i++)
		{
			if (!relationNetworkSet[i] && oldID == relationList[i].getNetworkID())
			{
				relationList[i].setNetworkID(newID);
				relationNetworkSet[i] = true;
			}
		}
	}
		
	
	/**
	 * サーバーオブジェクトをServerテーブルに格納する.
	 *    @param server AServerObject.
	 *    @return 登録したサーバID. 同じサーバが既に存在する場合は -1
	 */

	private long registerServer(Server server,DBConnection dbConnection) throws SQLException, InsertErrorException
	{
		// Looks up servers by IP address only; the name and other fields play no part in the
		// duplicate test.
		int result=0;
		String ipAddress = DataManager.escapeSpecials(server.getIPAddress());
		String sqlQuery = "select * from Server where IPAddress = '" +
		ipAddress + "' and Deletedate is NULL";
		//データベースに同じサーバがあったら, 登録しない. 
		OrderedMap[] maps = dbConnection.select(sqlQuery);
		// An active row (Deletedate NULL) with the same IP means duplicate, and nothing is
		// written.
		if (null != maps && 0 < maps.length) return DUPLICATE ;
		//削除されたサーバがデータベースにあったら, 削除
		sqlQuery = "select * from Server where IPAddress = '" +
		ipAddress + "' and Deletedate is not NULL";
		maps = dbConnection.select(sqlQuery);
		if (null != maps && 0 < maps.length)
		{
			// Soft-deleted rows with this IP are removed for good before the insert; this is
			// inside the transaction, so a later rollback restores them.
			sqlQuery = "delete from Server where IPAddress = '" +
							ipAddress + "' and Deletedate is not NULL";
			result = dbConnection.execute(sqlQuery);
			if (result < 1) throw new InsertErrorException();
		}
		//サーバデータを挿入. 
		sqlQuery = getRegisterServerQuery (server);
		result = dbConnection.execute(sqlQuery);
		if (result < 1) throw new InsertErrorException();
		//挿入したServerIDを返す. 
		return getServerMaxID(dbConnection);
	}
	
	/**
	 * DBにデータをロールバックする.
	 * <p>setAutoCommit(true) にする前にDBのデ−タのRollbackを行う.
	 */
	private void rollback(DBConnection dbConnection)
	{
		try
		{
			// A failed rollback is only logged; callers still return their error key, and the
			// connection is closed in the finally block.
			dbConnection.rollback();
		}
		catch(SQLException e)
		{
			Logger.EXCEPTION.log(Level.WARNING, "failed rollback." + e);
		}
	}
	
	/**
	 * サービスをServiceテーブルに登録する.
	 * <p>同じサーバに追加できないサービスで, 同じサーバに同じ種別のサービスが
	 * 既に存在する場合は登録せずに -1 を返す.
	 * @return 登録したサービスID
	 */
	protected long registerService(final Service service,
			DBConnection dbConnection) throws SQLException, InsertErrorException
	{
		String sqlQuery;
		// Services allowed to share a server skip the uniqueness query; others are duplicates when
		// a row with the same Server_ID and ServiceType already exists.
		if (service.canAddToSameServer() == true)
		{
			Logger.MANAGER.info("The Service type came for Insertition"+service.getAppType());
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			// サービス確認のSQL文を追加.
			sb.append(" Select * from ");
			sb.append("Service");
			sb.append(" where ");
			sb.append("Server_ID"+"="+service.getServerID());
			sb.append(" and ");
			sb.append("ServiceType"+" = '"+DataManager.escapeSpecials(service.getServiceType())+"' ");
			Logger.MANAGER.info("The query to find out the Uniqueness is"+sb.toString());
			OrderedMap[] maps = dbConnection.select(sb.toString());
			if (null != maps && maps.length > 0)
			{
				return DUPLICATE;
			}
		}
		sqlQuery = getRegisterService (service);
		Logger.MANAGER.finer(sqlQuery);
		int result = dbConnection.execute(sqlQuery);
		if (0 < result)
		{
			// As with servers, the new ID is the table maximum read right after the insert.
			return getServiceMaxID(dbConnection);
		}
		else
		{
			throw new InsertErrorException();
		}
		
	}

	/**
	 * 最後に挿入されたサーバIDを返す.
	 * <p>最後に挿入されたサーバIDを返すためのSQL文を構築する, 
	 * そのSQL文によって，問い合わせ結果のみを抽出し戻り値として返す.
	 * @param dbConnection データベースへのコネクション
	 * @return 最後に挿入されたサーバのサーバID
	 */	
	private long getServerMaxID(DBConnection dbConnection) throws
								SQLException, InsertErrorException
	{
		//SQL分生成
		OrderedMap[] map = dbConnection.select("select max(ID) AS ID" +
								" from Server");
		//結果格納
		long serverID = 0;
		// An empty result, a NULL maximum (Long.parseLong(null) throws NumberFormatException) or a
		// non-numeric value all end in InsertErrorException, so importCSVData rolls back.
		if(null != map && 0 < map.length)
		{
			String id = map[0].get("ID");
			try
			{
				serverID = Long.parseLong(id);
			}
			catch (NumberFormatException e)
			{
				Logger.MANAGER.warning("Failed to get maxID to Server");
				throw new InsertErrorException("Failed to get maxID to Server");
			}
		}
		else
		{
			Logger.MANAGER.warning("Failed to get maxID to Server");
			throw new InsertErrorException("Failed to get maxID to Server");
		}
		return serverID;
	}
	
	/**
	 * 最後に挿入されたネットワークIDを返す.
	 * <p>最後に挿入されたネットワークIDを返すためのSQL文を構築する, 
	 * そのSQL文によって，問い合わせ結果のみを抽出し戻り値として返す.
	 * @param dbConnection データベースへのコネクション
	 * @return 最後に挿入されたネットワークID
	 */	
	private long getNetworkMaxID(DBConnection dbConnection) throws
								SQLException, InsertErrorException
	{
		//SQL分生成
		OrderedMap[] map = dbConnection.select("select max(Network_ID) AS Network_ID" +
								" from Network");
		//結果格納
		long networkID = 0;
		// Same handling as getServerMaxID, applied to the Network_ID column.
		if(null != map && 0 < map.length)
		{
			String id = map[0].get("Network_ID");
			try
			{
				networkID = Long.parseLong(id);
			}
			catch (NumberFormatException e)
			{
				Logger.MANAGER.warning("Failed to get maxID to Network");
				throw new InsertErrorException("Failed to get maxID to Network");
			}
		}
		else
		{
			Logger.MANAGER.warning("Failed to get maxID to Network");
			throw new InsertErrorException("Failed to get maxID to Network");
		}
		return networkID;
	}
	
	/**
	 * 最後に挿入されたサービスIDを返す.
	 * <p>最後に挿入されたサービスIDを返すためのSQL文を構築する, 
	 * そのSQL文によって，問い合わせ結果のみを抽出戻り値として返す.
	 * @param dbConnection　データベースへのコネクション
	 * @return　最後に挿入されたサービスID
	 */
	private long getServiceMaxID(DBConnection dbConnection) throws
								SQLException, InsertErrorException
	{
		//SQL分生成
		OrderedMap[] map = dbConnection.select("select max(Service_ID) AS Service_ID" +
								" from Service");
		//結果格納
		long serviceID = 0;
		// Same handling as getServerMaxID, applied to the Service_ID column.
		if(null != map && 0 < map.length)
		{
			String id = map[0].get("Service_ID");
			try
			{
				serviceID = Long.parseLong(id);
			}
			catch (NumberFormatException e)
			{
				Logger.MANAGER.warning("Failed to get maxID to Service");
				throw new InsertErrorException("Failed to get maxID to Service");
			}
		}
		else
		{
			Logger.MANAGER.warning("Failed to get maxID to Service");
			throw new InsertErrorException("Failed to get maxID to Service");
		}
		return serviceID;
	}
	
	/**
	 * NetworkとServerのリレーションをDBに登録する.
	 * <p>Server-Networkのリレーションオブジェクトをデータベースに登録.
	 * 
	 * @param relation 登録するリレーションオブジェクト
	 * @param dbConnection データベースへのコネクション
	 */
	public void registerRelation(NetworkServerRelation relation, DBConnection dbConnection) throws SQLException, InsertErrorException
	{
		// A positional insert, so the values must stay in table column order: network ID first,
		// then server ID. Both are the values rewritten during the server and network loops.
		String query = "insert into " + "NetworkServerRelation" + " values (" +
						relation.getNetworkID() + "," +  relation.getServerID() + ")";
		int result = dbConnection.execute(query);
		if (result < 1) throw new InsertErrorException();
	}
	
	/**
	 * Networkオブジェクトをネットワークテーブルに登録.
	 * <p>同じネットワークアドレスとサブネットマスクのペアがテーブルに存在する場合は
	 * 登録せずに -1 を返す. それ以外の場合は登録して新しいネットワークIDを返す.
	 * @param network 登録するネットワークオブジェクト
	 */
	
	protected long registerNetwork(Network network,
			DBConnection dbConnection) throws SQLException, InsertErrorException
	{
		// ネットワーク確認のSQL文を追加.
		StringBuffer sb = new StringBuffer();
		// A network is a duplicate when its address and subnet mask pair already exists; both
		// values go through DataManager.escapeSpecials before the LIKE comparison.
		sb.append("Select * from ");
		sb.append("Network");
		sb.append(" where ");
		sb.append("NetworkAddress");
		sb.append(" Like '");
		sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
		sb.append("' and ");
		sb.append("SubnetMask");
		sb.append(" Like '");
		sb.append(DataManager.escapeSpecials(network.getSubnetMask()));
		sb.append("';");
		Logger.MANAGER.info("The query to check Uniqueness");
		OrderedMap[] maps = dbConnection.select(sb.toString());
		if (null != maps && maps.length > 0)
		{
			return DUPLICATE;
		}
		//ネットワークデータの挿入のSQL文発行.
		sb = new StringBuffer();
		// Network_ID is not supplied; it is read back afterwards with getNetworkMaxID.
		sb.append("Insert into Network ( NetworkName , ");
		sb.append("NetworkAddress , SubnetMask) Values ( '"+DataManager.escapeSpecials(network.getNetworkName()));
		sb.append("' ,'"+DataManager.escapeSpecials(network.getNetworkAddress())+"' , '");
		sb.append(DataManager.escapeSpecials(network.getSubnetMask())+ "' )");
		int result = dbConnection.execute(sb.toString());
		if (0 < result)
		{
			return getNetworkMaxID(dbConnection);
		}
		else
		{
			throw new InsertErrorException();
		}
	}
	

	/**
	 * Signals an insert, delete or ID lookup that did not succeed; importCSVData catches it and
	 * rolls back. The no-argument form carries the message "InsertError".
	 */
	private class InsertErrorException extends Exception
	{
		
		InsertErrorException()
		{
			super("InsertError");
		}
		
		InsertErrorException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * The column list and the value list are built in parallel, and both optional fields must be
	 * tested in the same order in each half. Example: with a null description and a set time zone,
	 * the columns are IPAddress,Name,TimeZone,EntryDate and four values follow.
	 */
	protected String getRegisterServerQuery (Server server)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Insert into  ");
		sb.append("Server");
		sb.append("(");
		sb.append("IPAddress");
		sb.append(",Name");
		// Add the description to the sql query.
		if (server.getDescription() != null)
		{
			sb.append(",Description");
		}	
		// Add the timezone to the sql query.
		if (server.getTimeZone() != null)
		{
			sb.append(",TimeZone");
		}
		sb.append(",EntryDate");
		sb.append(") Values (");
		sb.append("'"+DataManager.escapeSpecials(server.getIPAddress())+"'"+",'"+
				DataManager.escapeSpecials(server.getServerName())+"'");
		// Add the description to the sql query.
		if (server.getDescription() != null)
		{
			sb.append(",'" + DataManager.escapeSpecials(
						server.getDescription()) + "'");
		}
		// Add the timezone to the sql query.
		if (server.getTimeZone() != null)
		{
			sb.append(",'" + DataManager.escapeSpecials(server.getTimeZone()) + "'");
		}
		// Add the entry date to the sql query.
		sb.append(", '" + DateUtils.getSystemDate() + "'");
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * サービスを登録するための SQLを作成する.
	 * @return SQL文
	 */
	
	protected String getRegisterService (final Service service)
	{
	//サービスデータの挿入のSQL文発行
		StringBuffer sb = new StringBuffer();
		// Same parallel-list rule as getRegisterServerQuery; Server_ID is appended unquoted as a
		// number, while the string fields are escaped and quoted.
		sb.append(" Insert into ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Server_ID");
		sb.append(",ServiceType");
		sb.append(",AppType");
		//インタフェース名を追加
		if (service.getInterface() != null)
		{
			sb.append(",Interface");
		}
		//ログファイルのパス名を追加
		if (service.getLogPathFile() != null)
		{
			sb.append(",LogFilePath");
		}
		sb.append(" ) Values (");
		sb.append(service.getServerID());
		sb.append(",'"+ DataManager.escapeSpecials(service.getServiceType()) + "'");
		sb.append(",'"+ DataManager.escapeSpecials(service.getAppType()) + "'");
		if (service.getInterface() != null)
		{
			sb.append(",'"+ DataManager.escapeSpecials(service.getInterface()) + "'");
		}
		//ログファイルのパス名を追加
		if (service.getLogPathFile() != null)
		{
			sb.append(",'"+ DataManager.escapeSpecials(service.getLogPathFile()) + "'");
		}
		sb.append(")");
		return sb.toString();
	}

}
