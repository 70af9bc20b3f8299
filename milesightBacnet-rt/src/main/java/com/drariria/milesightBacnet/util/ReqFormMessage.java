/*
 * HTTP request carrying a prebuilt multipart/form-data body. A 401 reply marks the API config as
 * access-denied and counts as invalid, and every other status is judged by the base request.
 */
package com.drariria.milesightBacnet.util;

import com.tridium.ndriver.comm.http.NHttpRequest;
import com.tridium.ndriver.datatypes.BIpAddress;
import com.drariria.milesightBacnet.driverExt.BAPIConfig;

import javax.baja.sys.BComplex;

public class ReqFormMessage extends NHttpRequest
{

  BAPIConfig apiConfig;

  /**
   * The config is passed as a BComplex and cast to BAPIConfig, so any other type fails here with a
   * ClassCastException.
   */
  public ReqFormMessage( BIpAddress address, String method, String uri, BComplex apiConfig )
  {
    super( address, method, uri );
    this.apiConfig = (BAPIConfig) apiConfig;
  }

  /**
   * Call before sending. The boundary must match the one used inside data, and the cookie carries
   * the login session.
   */
  public void setData( byte[] data, String boundary, String cookie )
  {
    buf = data;
    addHeader( "Content-Type", "multipart/form-data; boundary=" + boundary );
    addHeader( "Connection", "Keep-Alive" );
    addHeader( "Cache-Control", "no-cache" );
    addHeader( "Cookie", cookie );
  }

  public byte[] getData()
  {
    return buf;
  }

  @Override
  public boolean isValidResponse( int rc )
  {
    // A 401 means the session was refused. apiConfig records this before the response is rejected.
    if( rc == 401 ) {
      apiConfig.setAccessDeny();
      return false;
    } else
      return super.isValidResponse( rc );
  }

  byte[] buf = null;

}
