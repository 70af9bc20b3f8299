/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.user.BUser;

/** Who made a call and with what facets; a person's edits carry a user, internal calls null. */
public interface Context
{
  default BUser getUser() { return null; }

  default BFacets getFacets() { return BFacets.NULL; }

  default BObject getFacet(String name) { return getFacets().get(name); }
}
