/*
 * Fixed four-value enum whose tags unknown, notAdded, notSynced and synced map to ordinals 0 to 3,
 * with unknown as the default. New values cannot be made, and both factories look values up in the
 * shared range.
 */
package com.drariria.milesightBacnet.driverExt;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
  range = {
    @Range("unknown"),
    @Range("notAdded"),
    @Range("notSynced"),
    @Range("synced")
  },
  defaultValue = "unknown"
)
public final class BSyncStatus
  extends BFrozenEnum {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE -----------+*/

////////////////////////////////////////////////////////////////
// Static factories (enum ranges)
////////////////////////////////////////////////////////////////

  public static BSyncStatus make(int ordinal)
  {
    // Looks the ordinal up in the range that every instance shares. For example, ordinal 2 gives
    // notSynced.
    return (BSyncStatus)unknown.getRange().get(ordinal, false);
  }

  public static BSyncStatus make(String tag)
  {
    // Looks a tag up in the same range, so "synced" gives the synced constant.
    return (BSyncStatus)unknown.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BSyncStatus(int ordinal)
  {
    // The constructor is private, so the four constants below are the only instances.
    super(ordinal);
  }

////////////////////////////////////////////////////////////////
// Ordinals
////////////////////////////////////////////////////////////////

  public static final int UNKNOWN = 0;
  // These ordinals must follow the order of the Range entries, or tag and ordinal lookups would
  // give different values.
  public static final int NOT_ADDED = 1;
  public static final int NOT_SYNCED = 2;
  public static final int SYNCED = 3;

////////////////////////////////////////////////////////////////
// Tags
////////////////////////////////////////////////////////////////

  public static final BSyncStatus unknown = new BSyncStatus(UNKNOWN);
  public static final BSyncStatus notAdded = new BSyncStatus(NOT_ADDED);
  public static final BSyncStatus notSynced = new BSyncStatus(NOT_SYNCED);
  public static final BSyncStatus synced = new BSyncStatus(SYNCED);

////////////////////////////////////////////////////////////////
// Default
////////////////////////////////////////////////////////////////

  public static final BSyncStatus DEFAULT = unknown;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSyncStatus.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------+*/
}
