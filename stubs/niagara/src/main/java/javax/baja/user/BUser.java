/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.user;

import javax.baja.sys.BComponent;

/** The person behind a call. */
public class BUser extends BComponent
{
  public BUser() { this("admin"); }
  public BUser(String username) { this.username = username; }
  public String getUsername() { return username; }
  private final String username;
}
