/*
 * A one-shot TimerTask that calls onTimerExpired on the PageLink given at construction, then
 * clears its reference so any later run does nothing.
 */
package com.quavovia.Roshan;

import java.util.TimerTask;

import calrarel.CalraRel;

public final class CallbackTimerTask extends TimerTask
{

  public CallbackTimerTask(PageLink callbackPageLink)
  {
    target = callbackPageLink;
  }

  public final void run()
  {
    if(target != null)
      target.onTimerExpired();
    target = null;
  }

  private PageLink target;
  
  static 
  {
      CalraRel.classLoaded ("com.quavovia.Roshan.z");
  } // End of the static block for this class
  
  public static void staticClinitSuperClone(){
    	CalraRel.classLoaded ("com.quavovia.Roshan.z");
  }
  public static void staticSuperCleaningRoutine() {
    	
    }
}
