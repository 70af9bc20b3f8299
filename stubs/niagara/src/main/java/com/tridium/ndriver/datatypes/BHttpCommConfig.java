/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.datatypes;

import javax.baja.sys.BComponent;

import com.tridium.ndriver.comm.http.HttpComm;

/** HTTP communication settings; its comm starts and stops with it. */
public class BHttpCommConfig extends BComponent
{
  public HttpComm comm()
  {
    synchronized (this)
    {
      if (comm == null) comm = new HttpComm(this);
      return comm;
    }
  }

  public boolean isUseTls() { return useTls; }
  public void setUseTls(boolean v) { useTls = v; }

  /** Called when the owner's status changes; nothing to refresh here. */
  public void statusUpdate() { }

  @Override public void started() throws Exception { comm().start(); }
  @Override public void stopped() throws Exception { comm().stop(); }

  private HttpComm comm;
  private volatile boolean useTls;
}
