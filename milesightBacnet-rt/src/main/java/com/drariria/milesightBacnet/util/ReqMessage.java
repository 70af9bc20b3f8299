/*
 * HTTP request for the gateway API. A 401 reply flags the API config as access-denied and counts
 * as invalid. Every other status is accepted as valid, without consulting the base request's
 * check.
 */
package com.drariria.milesightBacnet.util;

import com.tridium.ndriver.comm.http.NHttpRequest;
import com.tridium.ndriver.datatypes.BIpAddress;
import com.drariria.milesightBacnet.driverExt.BAPIConfig;

import javax.baja.sys.BComplex;

public class ReqMessage extends NHttpRequest
{
  //region Variables

  BAPIConfig apiConfig;

  //endregion

  //region Constructors

  public ReqMessage( BIpAddress address, String method, String uri, BComplex apiConfig )
  {
    super( address, method, uri );
    this.apiConfig = (BAPIConfig) apiConfig;
  }//endregion

  @Override
  public boolean isValidResponse( int rc )
  {
    if( rc == 401 ) {
      apiConfig.setAccessDeny();
      return false;
    } else
      return true;
  }
}
