/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.status;

public interface BIStatus
{
  BStatus getStatus();
}
