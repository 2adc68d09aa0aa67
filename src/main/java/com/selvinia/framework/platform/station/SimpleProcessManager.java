package com.selvinia.framework.platform.station;

/**
 * This class is used to check in intervally whether the control file
 * exists, and shuts the target down when it does.
 * Optionally the status file is updated on each check.
 */
public class SimpleProcessManager extends ProcessManager{

  /**
   * Constructs a SimpleProcessManager without status file update.
   * @param pc Process contoller
   */
  public SimpleProcessManager(ProcessControllable pc){
    super(pc, false);
  }
  
  /**
   * Constructs a SimpleProcessManager.
   * @param pc Process contoller
   * @param fileUpdate update the status of ServerStation with interval
   */
  public SimpleProcessManager(ProcessControllable pc, boolean fileUpdate){
    super(pc, fileUpdate);
  }

  /**
   * Nothing runs after the check loop ends.
   */
  protected void doPostProcess(){
    ;//Nothing to do.
  } ;
  
  protected void doProcess(){
    // This class leaves updateStatusFile empty, so the flag only has an effect in a subclass that
    // overrides it.
    if(enableUpdateStatusFile){
      this.updateStatusFile("data/ServerStatus.properties");
    }
    try{
      // Once the control file exists, the target is shut down and isExecuting is cleared.
      if((cFile).exists()){
        this.cTarget.shutdown();
        this.isExecuting = false;
      }
    }catch(SecurityException e){
      String message = "SecurityException was thrown: " + e.getLocalizedMessage();
      this.cTarget.failedFileRead(message + ". so PorcessManager goes down.");
    }
    try{
      // interval is in seconds: 5 gives 5000 ms. An interrupt only cuts the sleep short.
      Thread.sleep(interval * 1000);//milli sec
    }catch(InterruptedException e){
    }
  }
  
  protected void updateStatusFile(String filePath){
    return;
  }
}
