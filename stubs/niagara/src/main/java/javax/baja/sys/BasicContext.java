/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import javax.baja.user.BUser;

/** A context with a user and facets. */
public class BasicContext implements Context
{
  public BasicContext(BUser user) { this(user, BFacets.NULL); }

  public BasicContext(BUser user, BFacets facets) { this.user = user; this.facets = facets; }

  public BasicContext(Context base, BFacets facets)
  {
    this(base == null ? null : base.getUser(), BFacets.make(base == null ? BFacets.NULL : base.getFacets(), facets));
  }

  @Override public BUser getUser() { return user; }
  @Override public BFacets getFacets() { return facets; }

  private final BUser user;
  private final BFacets facets;
}
