/*
 * Reads and writes network records through pooled database connections, each public method taking
 * one connection from DBConnectionPoolManager, running SQL built as text and closing the
 * connection in a finally block. A Network row is keyed by Network_ID, and DefaultRouter holds its
 * gateway addresses under the same ID; Service, Port and NetworkServerRelation also refer to that
 * ID. Deletion and modification rewrite the DefaultRouter rows along with the Network row, while
 * the readers turn OrderedMap rows, looked up by column name, into Network objects. Pool failures
 * and SQLExceptions are rethrown as DBAccessException, in most methods after a log entry. The
 * class has no fields, so calls keep no state between them.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.network.NetworkList;
import com.selvinia.mobius.network.NetworkStatusList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public abstract class NetworkDBManager implements DBManagerConstants {
  /**
   * Deletes each given network unless Service or Port rows still refer to its ID, and returns
   * {names not deleted, Network objects deleted}. For example, for networks A, referenced by a
   * Port, and B, unreferenced, the result is {[A's name], [B]}. An empty array yields two empty
   * lists. An SQLException on any element stops the loop and is rethrown, so later elements are
   * not processed.
   */
  public Object[] deleteNetwork(Network[] network) throws DBAccessException {
		Logger.EVENT.fine("Deletion of Network started");
		DBConnection dbConnection = null;
		List nonDeletedList = new ArrayList();
		List deletedList = new ArrayList();
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
			throw new DBAccessException(e);
		}
		int length = network.length;

		// Declared outside the loop so the catch block can log the ID of the network that was
		// being processed when the error occurred.
		long networkID = 0;
		String networkName = null;
		try {
				for (int i = 0; i < length; i++) {
							networkID = network[i].getNetworkId();
							networkName = network[i].getNetworkName();
             //Check NetworkID reffered in Service or Port Table; 
							boolean isDeletable = false;
							// Runs on the same connection as the deletes, so the check and the
							// deletes for one network share a connection.
							isDeletable = checkNetworkIDReference(networkID, dbConnection);
							if (!isDeletable) {
									Logger.MANAGER.warning("This Network couldnot delete ID=" + network[i].getNetworkId() + " NAME=" + networkName);
									// This list collects names, while deletedList collects Network
									// objects, so the two returned lists hold different element
									// types.
									nonDeletedList.add(networkName);
							} else {
									// Gateway rows are removed before the Network row, so no
									// DefaultRouter rows are left pointing at a removed
									// Network_ID.
									String sqlQuery1 = "DELETE FROM DefaultRouter where Network_ID = '" + networkID+"'";
			            dbConnection.execute(sqlQuery1);
							    String sqlQuery = "delete from Network where Network_ID = " +networkID;
			            // execute returns the affected row count here. Zero means no Network row
			            // had this ID, and the network is reported as not deleted even though its
			            // gateway rows were already cleared.
			            int deleteCount= dbConnection.execute(sqlQuery);
			            if(deleteCount > 0){
									deletedList.add(network[i]);
									Logger.MANAGER.info("This Network deleted Successfully ID=" + network[i].getNetworkId() + " NAME=" + networkName);
			 		      }else{
			 				Logger.MANAGER.warning("This Network doesn't exist ID=" + network[i].getNetworkId() + " NAME=" + networkName);
			 			    nonDeletedList.add(networkName);
			 		       }
        }
    }
  } catch (SQLException e) {
			Logger.EXCEPTION.warning("Failed to delete the Network ID=" + networkID + " ERROR=" + e.getMessage());
			throw new DBAccessException(e);
  } finally {
		 if (dbConnection != null) {
				dbConnection.close();
		 }
	}
			// Element 0 is the non-deleted names and element 1 is the deleted networks; callers
			// depend on this order.
			return new Object[] { nonDeletedList, deletedList };
	}
	
  /**
   * Returns true only when neither Service nor Port has a row with this Network_ID. Service is
   * checked first, and a match there returns false before the Port query runs. It uses the
   * caller's connection and leaves closing it to the caller.
   */
  private boolean checkNetworkIDReference(long networkID, DBConnection dbCon) throws SQLException {
		String checkServiceQuery = "SELECT * from Service where Network_ID = " + networkID;
		OrderedMap[] result = dbCon.select(checkServiceQuery);
		if (result.length > 0) {
				return false;
		}

		String checkPortQuery = "SELECT * from Port where Network_ID = " + networkID;
		result = dbCon.select(checkPortQuery);
		if (result.length > 0) {
				return false;
		}
			return true;
	}
	
	/**
	 * Expects object[0] to be the Network carrying the new values and object[1] to be the ID of
	 * the row to update. object[1] is parsed from its toString, so a Long or a numeric String both
	 * work. Returns -3 when another row already has the same name, address and mask, and 1 after
	 * the update. The uniqueness query excludes the ID held by the Network object, while the
	 * update and the gateway rewrite use object[1].
	 */
	public int modifyNetwork(Object[] object) throws DBAccessException {
		    Network network = (Network) object[0];
				// A non-numeric object[1] throws NumberFormatException here, before any connection
				// is taken.
				long networkID = Long.parseLong(object[1].toString());
				DBConnection dbConnection = null;
				long currentNetworkID = network.getNetworkId();
				// Values are escaped once and reused in both the uniqueness query and the UPDATE,
				// so the two compare and store the same text.
				String networkName = DataManager.escapeSpecials(network.getNetworkName());
				String networkAddress = DataManager.escapeSpecials(network.getNetworkAddress());
				String subnetMask = DataManager.escapeSpecials(network.getSubnetMask());
		    String[] defaultGateway = network.getDefaultGateWay();
			  StringBuffer uniquenessQuery = new StringBuffer();
				uniquenessQuery.append("SELECT ");
				uniquenessQuery.append("*  FROM ");
				uniquenessQuery.append("Network");
				uniquenessQuery.append(" WHERE ");
				uniquenessQuery.append("Network_ID");
				uniquenessQuery.append("!=");
				uniquenessQuery.append(currentNetworkID);
				uniquenessQuery.append(" AND ");
				uniquenessQuery.append("NetworkName");	
				uniquenessQuery.append("='");
			  uniquenessQuery.append(networkName);
				uniquenessQuery.append("' AND  ");
			  uniquenessQuery.append("NetworkAddress");
				uniquenessQuery.append("='");
				uniquenessQuery.append(networkAddress);
				uniquenessQuery.append("' AND ");
		    uniquenessQuery.append("SubnetMask");
				uniquenessQuery.append("='");
				uniquenessQuery.append(subnetMask);
       uniquenessQuery.append("'");


				StringBuffer sb = new StringBuffer();
				sb.append("Update ");

				sb.append(" Network set ");
			  sb.append("NetworkName ='" + networkName);
				sb.append("', NetworkAddress = '" + networkAddress);
				sb.append("', SubnetMask= '" + subnetMask); 
				// Network_ID is written as a quoted literal here, while the DefaultRouter INSERT
				// below writes it unquoted.
				sb.append("' Where Network_ID = '"+ networkID +"'");

				String sqlQuery = sb.toString();
	      Logger.EVENT.fine("The Network Update Query" + sqlQuery);

		    // Gateways are replaced as a whole: all existing DefaultRouter rows for the ID are
		    // deleted, then one row is inserted per element of defaultGateway.
		    StringBuffer sb1 = new StringBuffer();
		    sb1.append("DELETE");
		    sb1.append(" FROM ");
		    sb1.append("DefaultRouter");
		    sb1.append(" WHERE ");
		    sb1.append("Network_ID");
		    sb1.append("= '"+networkID+"'");
        String sqlQuery1=sb1.toString();
	      Logger.EVENT.fine("Query for to delete the Network from Default Router table" + sqlQuery1);
       
     try {
  			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				  Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
				  throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				  Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
				  throw new DBAccessException(e);
			}
		try {
			 // The duplicate check runs before any write, so a -3 return leaves the stored row and
			 // its gateways unchanged, and the finally block still closes the connection.
			 OrderedMap[] maps =  dbConnection.select(uniquenessQuery.toString());
             // another network already has the same name, address and mask
             if(maps!=null && maps.length>0)
											return -3;
				// Order is update, delete gateways, reinsert gateways. With gateways {"g1", "g2"}
				// and ID 7, two rows (7,'g1') and (7,'g2') are inserted. An empty array leaves the
				// network with no gateway rows.
				dbConnection.execute(sqlQuery);
				dbConnection.execute(sqlQuery1);

		    for(int i=0;i<defaultGateway.length;i++){
					StringBuffer sb2 = new StringBuffer();
					sb2.append("INSERT");
					sb2.append(" INTO ");
					sb2.append("DefaultRouter");
					sb2.append("(");
					sb2.append("Network_ID");
					sb2.append(",");
					sb2.append("ipaddress");
					sb2.append(")");
					sb2.append(" VALUES ");
					sb2.append("(");
					sb2.append(networkID);
					sb2.append(",'");
					sb2.append(DataManager.escapeSpecials(defaultGateway[i]));
					sb2.append("')");
                    String sqlQuery2= sb2.toString();
                    dbConnection.execute(sqlQuery2);

		   }

		    	} catch (SQLException e) {
				       Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
				       throw new DBAccessException(e);
		       }finally {
			            if (dbConnection != null) {
				             dbConnection.close();
			            }
		        }
				    Logger.EVENT.fine("The Network Modification is Successfully completed");
             return 1;

	}
  
  /**
   * Inserts a new network with its gateways and returns the generated Network_ID, or -3 when a row
   * with matching name, address and mask exists. The duplicate check uses LIKE with
   * escapeSpecialsForLike, while the insert uses escapeSpecials. The new ID is read back with
   * MAX(Network_ID) over rows matching the three values.
   */
  public long registerNetwork(String networkName, String networkAddress, String subnetMask, String[] defaultGateway) throws DBAccessException {
    	 Logger.MANAGER.info("The Network Registration Started");
       // Starts at -3, so the method also returns -3 if the ID lookup finds nothing, and callers
       // cannot tell that case from a duplicate.
       long networkID=-3;
       DBConnection dbConnection = null;
  		 try {
					dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
					Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
					throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
					Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
					throw new DBAccessException(e);
			}
			try{
         StringBuffer sb = new StringBuffer();
				 sb.append("Select * from ");
				 sb.append("Network");
         sb.append(" where ");
         sb.append("NetworkAddress");
	       sb.append(" Like '");
	       sb.append(DataManager.escapeSpecialsForLike(networkAddress));
         sb.append("' and ");
				 sb.append("NetworkName");
	       sb.append(" Like '");
	       sb.append(DataManager.escapeSpecialsForLike(networkName));
         sb.append("' AND ");
				 sb.append("SubnetMask");
	       sb.append(" Like '");
	       sb.append(DataManager.escapeSpecialsForLike(subnetMask));
				 sb.append("'");
					Logger.MANAGER.info("The query to check Uniqueness");
		      OrderedMap[] maps = dbConnection.select(sb.toString());
          // a network with the same name, address and mask already exists
          if(maps!=null && maps.length>0)
            return -3;
				  StringBuffer sb1= new StringBuffer();
					sb1.append("Insert into Network ( NetworkName , ");
					sb1.append("NetworkAddress , SubnetMask)      Values ('"+DataManager.escapeSpecials(networkName));
           sb1.append("', '"+DataManager.escapeSpecials(networkAddress)+"', ");
           sb1.append("'"+DataManager.escapeSpecials(subnetMask)+"')");
        	 Logger.MANAGER.finer(sb1.toString());
           dbConnection.execute(sb1.toString());
           // This lookup binds the values as parameters instead of splicing them in, so no
           // escaping is applied to them.
           String sql="select MAX(Network_ID) from Network where NetworkName = ? AND NetworkAddress = ? AND SubnetMask = ?";
	    	 Logger.MANAGER.fine(sql);
         // the insert above writes a null value as the text null
         String newID = dbConnection.selectFirst(sql, new Object[] {String.valueOf(networkName),
             String.valueOf(networkAddress), String.valueOf(subnetMask)});
         // Gateway rows are inserted only when the new ID was found. For example, if the new row
         // gets ID 42 and gateways are {"g1"}, one row (42,'g1') is added and 42 is returned.
         if(newID!=null){
            String[] gatewayArray=new String[defaultGateway.length];
                 networkID=Long.parseLong(newID);
                 for(int i=0;i<defaultGateway.length;i++){
  									  String insertQuery="insert into defaultrouter (network_id,ipaddress) values("+networkID+",'"+DataManager.escapeSpecials(defaultGateway[i])+"'"+")";
                      dbConnection.execute(insertQuery);
                }
           }
		    } catch (SQLException exp) {
						Logger.MANAGER.warning("Failed to register the network. ERROR=" + exp.getLocalizedMessage());
						Logger.EXCEPTION.log(Level.WARNING, "While inserting network.", exp);
						throw new DBAccessException(exp);
			  }finally {
            if (dbConnection != null) {
                        dbConnection.close();
            }
    }
     return networkID;
  }

    /**
     * Returns {list of every Network row, Integer 0}, built with createNetwork, so gateways are
     * not loaded. The query has no ORDER BY, so the list order is whatever the database returns.
     */
    public Object[] getNetworkList()throws DBAccessException {
	    DBConnection dbConnection = null;
	    try {
	   	   dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	    } catch (DBConnectionNotPooledException e) {
	   	   Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
	  	   throw new DBAccessException(e);
	    } catch (DBConnectionFailedException e) {
	   	   Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
	  	   throw new DBAccessException(e);
	    }
	    OrderedMap[] maps=null;
	     try {
 	        String sql = "select * from Network";
	        maps = dbConnection.select(sql);

	    } catch (SQLException e2) {
		    Logger.EXCEPTION.log(Level.WARNING, "Sqlquery Error:", e2);
		    throw new DBAccessException(e2);
	    }finally {
	                if (dbConnection != null) {
	                                dbConnection.close();
	                }
	    }
	    // Conversion runs after the finally block has closed the connection, working only on the
	    // rows already fetched into maps.
	    List arrayList = new ArrayList();
	    for(int i=0;i<maps.length;i++) {
						  OrderedMap rs = maps[i];
	  		      Network network = createNetwork(rs);
	  	        arrayList.add(network);
	    }
		  return new Object[]{arrayList, new Integer(0)};
  }
  	
	/**
	 * Returns all networks ordered by Network_ID, each with its gateways, wrapped in a
	 * NetworkStatusList with 0. One extra DefaultRouter select runs per network, so three networks
	 * cost four queries. Unlike the other methods, pool failures here are rethrown without a log
	 * entry.
	 */
	public NetworkStatusList getNetworkList1() throws DBAccessException {
		NetworkList userDetails = new NetworkList();
		DBConnection dbConnection = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from Network order by Network_ID");
      String sql= sb.toString();
			Logger.MANAGER.fine("Getting Network list sql " + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

		  OrderedMap[] maps = dbConnection.select(sql);
      for(int i=0;i<maps.length;i++) {
	         OrderedMap rs = maps[i];
           Network network = new Network();
           // A missing or non-numeric Network_ID throws NumberFormatException, which is not caught
           // as SQLException. It propagates as is, and the finally block still closes the
           // connection.
           long networkId=Long.parseLong(rs.get("Network_ID"));
           network.setNetworkID(networkId);
           StringBuffer sb1 = new StringBuffer();
			     sb1.append("select * from DefaultRouter where Network_ID="+networkId);
           String sql1=sb1.toString();
	         OrderedMap[] map = dbConnection.select(sql1);
					 // Sized to the number of DefaultRouter rows, so a network without gateways
					 // gets an empty array.
					 String[] router=new String[map.length];
					 for(int j=0;j<map.length;j++){
					       OrderedMap rs1 = map[j];
					        router[j]=rs1.get("ipaddress");
            }
            network.setDefaultGateWay(router);
            network.setNetworkName(rs.get("NetworkName"));
            network.setNetworkAddress(rs.get("NetworkAddress"));
            network.setSubnetMask(rs.get("SubnetMask"));
            network.setNetworkAddressType(rs.get("networkaddresstype"));
            userDetails.add(network);
				}
			return new NetworkStatusList(userDetails, 0);
		}catch (SQLException exp) {
			Logger.MANAGER.warning("SQLException: getUserList" + exp.getMessage());
			throw new DBAccessException(exp);
		}finally {
			   if (dbConnection != null) {
				      dbConnection.close();
			   }
       }
	}

  /**
   * Builds a Network from one row using the columns Network_ID, NetworkName, NetworkAddress,
   * SubnetMask and networkaddresstype. It does not set gateways, and Long.parseLong throws
   * NumberFormatException when Network_ID is missing or not numeric.
   */
  private Network createNetwork(OrderedMap rs) {
		Network network = new Network(
	  Long.parseLong(rs.get("Network_ID")),
		rs.get("NetworkName"), 
		rs.get("NetworkAddress"), 
		rs.get("SubnetMask"), 
		rs.get("networkaddresstype")
		);
	 	return network;
 	 }
  
  /**
   * Looks up a network by LIKE matches on name and address, both escaped for LIKE first, and
   * returns its Network_ID as text.
   */
  public String getNetworkID(String networkName, String networkAddress)throws DBAccessException {
    	DBConnection dbConnection = null;
    	StringBuffer sb = new StringBuffer();
      networkName = DataManager.escapeSpecialsForLike(networkName);
      networkAddress = DataManager.escapeSpecialsForLike(networkAddress);
    	sb.append("SELECT * from ");
    	sb.append("Network");
    	sb.append(" where ");
    	sb.append("NetworkName");
    	sb.append(" LIKE");
    	sb.append("  '");
    	sb.append(networkName);
    	sb.append("' AND ");
    	sb.append("NetworkAddress");
    	sb.append(" LIKE");
    	sb.append(" '");
    	sb.append(networkAddress);
    	sb.append("'");
    	String sql = sb.toString();
    	Logger.MANAGER.info( "The Query to get the Network Id" + sql);
    	// Returned unchanged when no row matches, so callers get this initial value instead of
    	// null.
    	String networkID ="";
	      try {
	   	     dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	       } catch (DBConnectionNotPooledException e) {
           Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		       throw new DBAccessException(e);
	      } catch (DBConnectionFailedException e) {
          Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		      throw new DBAccessException(e);
	      }   
	    try {
		   		 Logger.MANAGER.finer(sql);
	   			 OrderedMap[] maps = dbConnection.select(sql);
	           // Each matching row overwrites networkID, so when several rows match, the last row
	           // returned by the query wins.
	           for(int i=0;i<maps.length;i++)	{ 
	           OrderedMap rs =maps[i];
		         networkID =rs.get("Network_ID");
  	         }
     	   return networkID;
        } catch (SQLException exp) {
          Logger.EXCEPTION.warning("The Exception is" + exp);
		      throw new DBAccessException(exp);
	      } finally {
           if (dbConnection != null) {
				            dbConnection.close();
		      }
       }
   }
   
  /**
   * Returns the network with this ID built from the first matching row, or null when none exists.
   * Gateways are not loaded.
   */
  public Network getNetwork(int networkID) throws DBAccessException {
			String sqlQuery =" Select * from  Network where  ";
	    sqlQuery=sqlQuery+"Network_ID = "+networkID;
      Network network = null;
      DBConnection dbConnection = null;
      try {
     	     dbConnection = DBConnectionPoolManager.getInstance().getConnection();
      } catch (DBConnectionNotPooledException e) {
   	         Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		        throw new DBAccessException(e);
      } catch (DBConnectionFailedException e) {
 	         Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		       throw new DBAccessException(e);
      }
      try {
           OrderedMap[] maps = dbConnection.select(sqlQuery);
	         if (maps != null && maps.length > 0) {
                     network = createNetwork(maps[0]);
           }
	         return network;
      } catch (SQLException exp) {
	       Logger.EXCEPTION.warning("The Exception is" + exp);
		     throw new DBAccessException(exp);
      } finally {
			     if (dbConnection != null) {
				        dbConnection.close();
			  }
		  }
 }
 
 /**
  * Returns {LinkedList of networks linked to the server, Integer 1}. Networks are found by joining
  * Network to Server through NetworkServerRelation, where Server.ID equals serverID. Each relation
  * row yields one Network, so a network linked twice to the server would appear twice.
  */
 public Object[] getNetworks(int serverID)throws DBAccessException {
       DBConnection dbConnection = null;
       LinkedList networkList = new LinkedList();
       StringBuffer sb = new StringBuffer();
       sb.append(" Select ");
       sb.append("Network.Network_ID , ");
       sb.append("NetworkName , ");
       sb.append("NetworkAddress");
       sb.append(" , SubnetMask");
       sb.append(" from ");
       sb.append("Network , ");
       sb.append("NetworkServerRelation , ");
       sb.append("Server");
       sb.append(" where ");
       sb.append("Network.Network_ID");
       sb.append("=");
       sb.append("NetworkServerRelation.Network_ID");
       sb.append(" and ");
       sb.append("ID");
       sb.append("=");
       sb.append("NetworkServerRelation.Server_ID");
       sb.append(" and ");
       sb.append("ID");
       sb.append(" = ");
       sb.append(serverID);
       Logger.MANAGER.info("The Query for get the Networks" + sb.toString());
       try {
          dbConnection = DBConnectionPoolManager.getInstance().getConnection();
  	   } catch (DBConnectionNotPooledException e) {
		         Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		         throw new DBAccessException(e);
		   } catch (DBConnectionFailedException e) {
		         Logger.EXCEPTION.log(Level.WARNING, "Failed to connect to DB", e);
		         throw new DBAccessException(e);
		   }
       try {
           Logger.MANAGER.info("The Sql query for Search is "+sb.toString());
	         // The select list names only the ID, name, address and mask columns, and
	         // createNetwork reads these by column name.
	         OrderedMap[] maps = dbConnection.select(sb.toString());
	         for (int i = 0; i < maps.length; i++) {
		             OrderedMap rs = maps[i];
		             Network network = new Network();
		             network = createNetwork(rs);
		             networkList.add(network);
	         }
           return new Object[]{networkList,new Integer(1)};
       }catch (SQLException e) {
	            Logger.MANAGER.info("The SQLException Occured");
	            Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", e);
		          throw new DBAccessException(e);
        }finally {
            // Logs the connection object before it is closed, in the finally block, so this line
            // runs on success and on error alike.
            Logger.EVENT.info("The DB coonection is closed"+dbConnection);
		        if (dbConnection != null) {
			           dbConnection.close();
		        }
       }
  }  
 
}
