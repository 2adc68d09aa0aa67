package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.CommunicationHook;
import com.selvinia.framework.communication.CommunicationService;
import com.selvinia.framework.communication.server.RequestHandlerFactory;
import com.selvinia.framework.communication.server.RoutineFinder;
import com.selvinia.framework.communication.server.RoutineList;
import com.selvinia.framework.logging.LoggerFactory;
import com.selvinia.framework.platform.core.InitializationFailedException;
import com.selvinia.framework.utils.ManifestPluginLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents as an Server. This class is required USER's deriving.
 */
public abstract class ServerBase {
  public static final String SECTION_NAME = "ServerBase";
  public static final String ATTRIBUTE_NAME = "NetworkService";
  
  /**
   * Shared by every ServerBase in the JVM. Each constructor call resets it to null, so setACL must
   * be called after construction, not before.
   */
  static String[] aclAddresses = null;
  private CommunicationService service;
  private String name;
  private ArrayList loadPath;
  private boolean sslMode;
  private boolean running;
  private NetworkService[] networkServices;
  private String sectionName;
  private String attributeName;
  /**
   * Static, so all servers in the JVM share one property set. bootup writes BOOTUP_TIME here.
   */
  private static Properties serverProperties = new Properties();
  private Map pluginServices;
  
  static final Logger debug = LoggerFactory.getInstance().getLogger("STATION");
  
  static final Logger event = LoggerFactory.getInstance().getEventLogger();
  
  static final Logger exception = LoggerFactory.getInstance().getExceptionLogger();

  
  public static void setServerProperty(String key, String value){
    serverProperties.setProperty(key, value);
  }
  public static String getServerProperty(String key){
    return serverProperties.getProperty(key);
  }
  public static String getServerProperty(String key, String defaultValue){
    return serverProperties.getProperty(key, defaultValue);
  }
  public static void removeServerProperty(String key){
    serverProperties.remove(key);
  }
  /**
   * Builds a new Properties, so callers can change the result without touching the shared set.
   * Keys are cast to String; only setServerProperty writes here, so every key is a String.
   */
  public static Properties dumpServerProperties(){
    Properties p = new Properties();
    for(Iterator itr = serverProperties.keySet().iterator(); itr.hasNext();){
      String key = (String)itr.next();
      p.setProperty(key,serverProperties.getProperty(key));
    }
    return p;
  }

  /**
   * Simple constructor which only specifies the name of server.
   * After this constructor is called, successor should call setup() methods.
   * @param name A name of the server.
   * @see #setup()
   */
  public ServerBase(final String name){
    this.name = name;
    this.loadPath = new ArrayList(1);
    this.sslMode = false;
    this.running = false;
    this.sectionName = SECTION_NAME;
    this.attributeName = ATTRIBUTE_NAME;
    // Clears the ACL for every instance, not only this one.
    aclAddresses = null;
    debug.fine("ServerBase is instantiated named " + this.name + ".");
  }
  
  /**
   * A getter method for ServerBase name.
   * @return A name of server.
   */
  public String getName(){
    return name;
  }
  
  /**
   * A setter method of SSL enabled mode. If you want to use SSL while remote
   * communication, set this property as TRUE.
   * @param aFlag See above.
   */
  public final void setSSLMode(boolean aFlag){
    sslMode = aFlag;
  }
  
  /**
   * Initializes access control list(ACL). Only specified address is permitted to
   * access to this server. If you want to accept all access, just set <B>null</B>
   * as an argument.
   * @param addresses A array of a acceptable address. (e.g. "203.0.113.10")
   */
  final protected void setACL(String[] addresses){
    // Stored statically, so the list applies to every ServerBase in this JVM.
    ServerBase.aclAddresses = addresses;
  }
  
  /**
   * Add path to classpath. Handlers and NetworkServices are loaded from
   * the added paths.
   * @param classpath A path to loaded class path.
   * @see RoutineList
   */
  final protected void addLoadClassPath(final String classpath){
    // Paths keep their insertion order. loadHandlers, getLoadClassPath and startNetworkServices
    // all read them in that order.
    loadPath.add(classpath);
  }
  
  
  /**
   * Accessor method which return the status of running. It doesn't depend
   * on the status of {@link CommunicationService}.
   * @return the current status.
   */
  public final boolean isRunning(){
    return running;
  }

  /**
   * Set the property for fetching service list section name.
   * @param sectionName A name of section
   */
  public final void setSectionName(String sectionName){
    this.sectionName = sectionName;
  }
  
  /**
   * Set the property for fetching service list attribute name.
   * @param attributeName A name of attribute.
   */
  public final void setAttributeName(String attributeName){
    this.attributeName = attributeName;
  }
  
  /**
   * Load handler to the Routine finder. To find routine, see {@link RoutineFinder}.
   */
  final protected void loadHandlers(){
    RoutineList list = RoutineList.getInstance();
    synchronized(loadPath){
      for(int i = 0; i < loadPath.size(); i ++){
        list.loadHandlerList((String)loadPath.get(i));
      }
    }
  }
  
  /**
   * Joins the load class paths, each followed by the path separator.
   * @return the joined load class paths.
   */
  final protected String getLoadClassPath(){
    // Every path gets a trailing separator. With paths "a" and "b" and ":" as separator, this
    // gives "a:b:". An empty list gives "".
    String tmpPath = "";
    String separator = System.getProperty("path.separator");
    for(int i = 0; i < loadPath.size(); i ++){
      tmpPath = tmpPath + (String)loadPath.get(i) + separator;
    }
    return tmpPath;
  }
  
  /**
   * Activates the server with the default binding name.
   * @see #bootup(String)
   * @throws InitializationFailedException if some exception will occur while
   * initialisation is going on. 
   * @throws SocketException 
   * @throws RemoteException
   * @throws MalformedURLException 
   */
  public void bootup() 
    throws InitializationFailedException, SocketException, RemoteException, MalformedURLException {
    bootup("com.selvinia.framework.platform.ServerStation");
  }
  
  /**
   * Activates the server. This method purely do the followings.
   * (1) Try bundle and startup NetworkServices. NetworkService will be achieved from
   * ManifestPluginLoader with the load class paths.<BR>
   * (2) Start the {@link CommunicationService} bound as the specified name.<BR>
   * (3) Record the bootup time and pass this server to the Availability and
   * Activation handlers.
   *
   * @throws InitializationFailedException if some exception will occur while
   * initialisation is going on. 
   * @param bindName A server name while binding operation is occured.
   * @throws SocketException 
   * @throws RemoteException
   * @throws MalformedURLException 
   * @see ManifestPluginLoader
   */
  public void bootup(String bindName) 
    throws InitializationFailedException, SocketException, RemoteException, MalformedURLException {
    // Every setup variant assigns service, so one of them must run before bootup. shutdown and
    // destroy null it again.
    if(service == null){
      //Now serivce is not initialized yet. It means setup() may not be called.
      throw new InitializationFailedException(
        "CommunicationService is yet to be initilized sinse setup is not called properly."
      );
    }
    // NetworkServices start first. If one fails, service.start is never reached and running stays
    // false.
    startNetworkServices();
    service.start(bindName);//Here the communication service starts.
    // Set before the handlers run. If a handler lookup below throws, the communication service is
    // already started and running stays true, so shutdown will still suspend it.
    running = true;
    Calendar cal = Calendar.getInstance();
    // Local time, 24-hour clock, second precision. Clients can read it through
    // dumpServerProperties.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String time = formatter.format(cal.getTime());
    ServerBase.setServerProperty("BOOTUP_TIME", time);
    //Load Availability Handler.
    try{
      // The handler is looked up by its class name. It runs only after the service has started, so
      // it sees a running server.
      AvailabilityHandler handler = (AvailabilityHandler)RoutineFinder.getInstance().getRoutine(AvailabilityHandler.class.getName());
      handler.accept(this);
    }catch(ClassNotFoundException e){
      throw new InitializationFailedException(
        "Availability Handler could not leaded.", e
      );
    }
    try{
      ActivationHandler handler = (ActivationHandler)RoutineFinder.getInstance().getRoutine(ActivationHandler.class.getName());
      handler.accept(this);
    }catch(ClassNotFoundException e){
      throw new InitializationFailedException(
        "Activation Handler could not leaded.", e
      );
    }
    ServerBase.event.info("Boot up the Server: " + name + " and get ready.");
    ServerBase.debug.info("Boot up the Server: " + name + " and get ready.");
  }
  
  /**
   * Suspend currently running Server.
   */
  public void suspend(){
    // Requires setup. The communication service is stopped before the NetworkServices, so no new
    // requests arrive while they shut down.
    service.stop();
    this.stopNetworkServices();
    running = false;
    ServerBase.event.info("Suspends the Server: " + name + " and keep waiting.");
    ServerBase.debug.info("Suspends the Server: " + name + " and keep waiting.");
  }
 
  /**
   * Just returns the NetworkService name which was loaded.
   * @return A name of the NetworkService.
   */
  public String[] getLoadedServices(){
    if(networkServices == null){
      return new String[0];
    }
    String[] s = new String[networkServices.length];
    for(int i = 0; i < s.length; i ++){
      s[i] = networkServices[i].getName();
    }
    return s;
  }
  
  public String[] getLoadedPluginServices(){
    if(pluginServices == null){
      return new String[0];
    }
    return (String[])pluginServices.keySet().toArray(new String[pluginServices.size()]);
  }
  
  /**
   * Clean up all the resources and shutting down the server completely. If
   * you want to restart the Server, call setup.
   * @see #setup()
   */
  public void shutdown(){
    // suspend is skipped when not running. Dropping service afterwards makes bootup throw until
    // setup is called again.
    if((this.running)){
      this.suspend();
    }
    service = null;
    ServerBase.event.info("The Server:" + name + " goes down completely."); 
    ServerBase.debug.info("The Server:" + name + " goes down completely."); 
  }
  
  /**
   * Destroy the server completely. After this operation, this server does not
   * work at all. Also any of setter methods can't work fine, especially
   * protected methods. (Even setup() is not exception.)
   */
  final protected void destroy(){
    // The communication service is stopped if running, then the NetworkServices, and the service
    // is dropped.
    if(running){
      service.stop();
    }
    this.stopNetworkServices();
    running = false;
    service = null;
    ServerBase.event.info("Destory the Server: " + name);
    ServerBase.debug.info("Destroy the Server: " + name);
  }
  
  /**
   * Called right after the constructor is called. Normally,
   * followings are achieved for default setting;
   * (1) Create a single CommunicationService Instance.<BR>
   * (2) Set a LoginCheckHook to CommunicationService.<BR>
   * (3) Set a ResponseLoggingHook to CommunicationService.<BR>
   * @throws RemoteException if detected.
   */
  final protected void setup() throws RemoteException{
    // sslMode is read here, so setSSLMode must come before setup. Each setup call replaces the
    // service and its hooks.
    service = RequestHandlerFactory.createRemoteHandler(sslMode);
    service.setRequestHook(new LoginCheckHook());
    service.setResponseHook(new ResponseLoggingHook());
    ServerBase.event.info("Setup the Server :" + name + " with SSL MODE: " + sslMode + ".");
    ServerBase.debug.info("Setup the Server: " + name + " with SSL MODE: " + sslMode + ".");
  }
 
  /**
   * Called right after the constructor is called. This version of setup method
   * can tell the specific address and port number for communication service.
   * @param ipAddress The using ip address.
   * @param port The using port number
   * @throws RemoteException
   * @see #setup
   */
  final protected void setup(String ipAddress, int port) throws RemoteException{
    service = RequestHandlerFactory.createRemoteHandler(ipAddress, port, sslMode);
    service.setRequestHook(new LoginCheckHook());
    service.setResponseHook(new ResponseLoggingHook());
    ServerBase.event.info(
      "Setup the Server: " + name + " as Address: " 
      + ipAddress + " and port: " + port + " with SSL MODE: " + sslMode + "."
    );
    ServerBase.debug.info(
      "Setup the Server: " + name + " as Address: " + ipAddress 
        + " and port: " + port + " with SSL MODE: " + sslMode + "."
      );
  }
  /**
   * Called right after the constructor is called. This version of setup method
   * can tell the specific address, port number and COM port number for
   * communication service.
   * @param ipAddress The using ip address.
   * @param port The using port number
   * @param comPort The using COM port number
   * @throws RemoteException
   * @see #setup
   */
  final protected void setup(String ipAddress, int port, int comPort) throws RemoteException{
    service = RequestHandlerFactory.createRemoteHandler(ipAddress, port, comPort, sslMode);
    service.setRequestHook(new LoginCheckHook());
    service.setResponseHook(new ResponseLoggingHook());
    ServerBase.event.info(
      "Setup the Server: " + name + " as Address: " + ipAddress 
        + ", port: " + port + " and COM port: " + comPort 
        + " with SSL MODE: " + sslMode + "."
      );
    ServerBase.debug.info(
      "Setup the Server: " + name + " as Address: " + ipAddress 
        + ", port: " + port + " and COM port: " + comPort 
        + " with SSL MODE: " + sslMode + "."
      );
  }

  final protected void addCommunicationHook(CommunicationHook hook){
    // Only valid after setup; before setup, or after shutdown or destroy, service is null.
    this.service.addCommunicationHook(hook);
  }

  private void startNetworkServices() throws InitializationFailedException, SocketException{
    ManifestPluginLoader ploader = new ManifestPluginLoader();
    for(Iterator itr = loadPath.iterator(); itr.hasNext(); ){
      String path = (String)itr.next();
      ploader.addPluginDir(new File(path));
    }
    // Plugins are found by the manifest section and attribute names, which can be changed before
    // bootup through setSectionName and setAttributeName.
    Object[] loadedObj = ploader.getPluginInstances(sectionName, attributeName);
    ManifestPluginLoader.ExceptionHash exHash = ploader.getExceptionHash();
    // Any loading failure aborts startup. The inner loop drains the hash into one message listing
    // each failing class, so the outer loop runs at most once.
    for(Iterator itr = exHash.iterator(); itr.hasNext(); ){
      StringBuffer errSB = new StringBuffer("Exception while loading NetworkServie:").append(System.getProperty("line.separator"));
      while(itr.hasNext()){
        String className = (String)itr.next();
        errSB.append("          ").append(exHash.getException(className).getClass().getName())
        .append("(").append(exHash.getException(className).getLocalizedMessage())
        .append(")")
        .append(".").append(System.getProperty("line.separator"));
      }
      throw new InitializationFailedException(errSB.toString());
    }
    NetworkService netService = null;
    ArrayList list = new ArrayList(); 
    try{
      for(int i = 0; i < loadedObj.length; i ++){
        String className = loadedObj[i].getClass().getName();
        // A system property named after the class with the value "false" (any case) skips that
        // service. stopNetworkServices reads the same property.
        String serviceEnabled = System.getProperty(className);
        if("false".equalsIgnoreCase(serviceEnabled)){
          ServerBase.debug.fine(className + " is found, but not started since FALSE is set in System.properties.");
          continue;
        }
        netService = (NetworkService)loadedObj[i];
        // Plugins are registered by name even when not activated, so restartNetworkServices can
        // start them later. A later plugin with the same name replaces the earlier entry.
        if(netService instanceof PluginNetworkService){//Plugin Services are started only when activated.
          if(pluginServices == null){
            pluginServices = new HashMap();
          }
          pluginServices.put(netService.getName(), netService);
          PluginNetworkService s = (PluginNetworkService)netService;
          if(s.isActivated()){
            if(!s.start()){
              throw new InitializationFailedException(
                "Could not start NetworkSerivce: " + s.getName() + " in spite of the activated service."
              );
            };
            ServerBase.event.info(
              netService.getName() + " is activated and was started."
            );
            ServerBase.debug.info(
              netService.getName() + " was activated and was started."
            );
          }else{
            ServerBase.event.info(
              s.getName() + " was loaded, but is NOT activated."
            );
            ServerBase.debug.info(
              s.getName() + " was loaded, but is NOT activated."
            );
          }
        }else{
          if(!netService.start()){
            throw new InitializationFailedException("Could not start NetworkSerivce: " + netService.getName());
          }
          ServerBase.event.info(netService.getName() + " was started.");
          ServerBase.debug.info(netService.getName() + " was started.");
        }
        // Unactivated plugins are listed too, so networkServices holds every loaded service,
        // started or not.
        list.add(netService);
      }
      // Assigned only after every service has been handled. If an exception occurs, the field
      // keeps its previous value.
      networkServices = (NetworkService[])list.toArray(new NetworkService[list.size()]);
    }catch(SocketException e){
      ServerBase.exception.log(Level.WARNING, "socket exception occured while NetworkService startup.", e);
      for(int j = 0; j < list.size(); j ++){
        ((NetworkService)list.get(j)).stop();
      }
      // The rethrown exception carries the service name and message only; the original stack trace
      // goes to the exception log.
      throw new SocketException(
        "Service: " + netService.getName() + " causes SocketException: " + e.getMessage()
      );
    }catch(Throwable e){
      ServerBase.exception.log(Level.WARNING, "Exception/Error occured while NetworkService startup.", e);
      for(int j = 0; j < list.size(); j ++){
        ((NetworkService)list.get(j)).stop();
      }
      throw new InitializationFailedException("Could not start NetworkSerivce: " + (netService == null ? null : netService.getName()));
    }
  }

  private void stopNetworkServices(){
    if(networkServices == null){
      return;//There's no service running.
    }
    for(int i = 0; i < networkServices.length; i ++){
      try{
        NetworkService service = networkServices[i];
        String className = networkServices[i].getClass().getName();
        // The system property is read again at stop time, so a service disabled after startup is
        // not stopped.
        if(service == null || "false".equalsIgnoreCase(System.getProperty(className))){
          continue;
        }
        service.stop();
        ServerBase.event.info(service.getName() + " was stopped.");
        ServerBase.debug.info(service.getName() + " was stopped.");
      }catch(ClassCastException e){
        continue;
      }
    }
  }

  /**
   * Starts activated, non-running plugins whose license name matches, and returns the names of
   * those started. It returns an empty array for a null license, no plugins, or no match. The
   * first SocketException aborts the loop; plugins started before it stay running but are not
   * returned.
   */
  String[] restartNetworkServices(String licenseName) throws SocketException{
    String[] nullStr = new String[0];
    if(licenseName == null || pluginServices == null){
      return nullStr;
    }
    ArrayList list = new ArrayList(1);
    Iterator itr = pluginServices.keySet().iterator();
    while(itr.hasNext()){
      String key = (String)itr.next();  
      PluginNetworkService s = (PluginNetworkService)pluginServices.get(key);
      if(licenseName.equals(s.getLicenseName()) && s.isActivated() && !s.isRunning()){
        try{
          if(s.start()){
            list.add(s.getName());
            ServerBase.event.info(
              s.getName() + " was ACTIVATED and was started."
            );
            ServerBase.debug.info(
              s.getName() + " was ACTIVATED and was started."
            );
          }
        }catch(SocketException e){
          ServerBase.event.warning(
             s.getName() + " was ACTIVATED but NOT started because of " + e.getLocalizedMessage()
           );
           ServerBase.debug.warning(
             s.getName() + " was ACTIVATED but NOT started because of " + e.getMessage()
           );
           ServerBase.exception.log(
             Level.WARNING, s.getName() + " was ACTIVATED but NOT started because of " + e.getMessage(), e
           );
           throw e;
        }
      }
    }
    if(list.size() > 0){
      return (String[])list.toArray(new String[list.size()]);
    }
    return nullStr;
  }

  /**
   * Stops every running plugin with the matching license, whatever its activation state, and
   * returns their names; it returns an empty array when none is stopped.
   */
  String[] restopNetworkServices(String licenseName){
    String[] nullStr = new String[0];
    if(licenseName == null || pluginServices == null){
      return nullStr;
    }
    ArrayList list = new ArrayList(1);
    for(Iterator itr = pluginServices.keySet().iterator(); itr.hasNext(); ){
      String key = (String)itr.next();  
      PluginNetworkService s = (PluginNetworkService)pluginServices.get(key);
      if(licenseName.equals(s.getLicenseName()) && s.isRunning()){
        s.stop();
        list.add(s.getName());
        ServerBase.event.info(s.getName() + " was stopped since it gots UNACTIVATED");
        ServerBase.debug.info(s.getName() + " was stopped since it gots UNACTIVATED");
      }
    }
    if(list.size() > 0){
      return (String[])list.toArray(new String[list.size()]); 
    }
    return nullStr;
  }
}
