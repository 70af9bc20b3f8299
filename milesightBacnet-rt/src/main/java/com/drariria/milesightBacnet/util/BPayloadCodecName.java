/*
 * Stores a selected payload codec name in a struct so it can be held as a slot value. The string
 * constructor sets the name directly, and toString returns the bare name, so displays show just
 * the selection.
 */
package com.drariria.milesightBacnet.util;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "nameSelect", type = "String", defaultValue = "\"\"")
public class BPayloadCodecName
    extends BStruct
{
  public static final Property nameSelect = newProperty(0, "", null);
  public String getNameSelect() {
    return getString(nameSelect);
  }
  public void setNameSelect(final String v) {
    setString(nameSelect, v, null);
  }

  /*╒════════════════╤════════════════════════════════════════════════════════╕
   | Type           │                                                        │
   ╘════════════════╧═══════════════════════════════════════════════════════*/

  @Override
  public Type getType()
  {
    return TYPE;
  }

  /** Struct TYPE. @see Sys#loadType(Class) */
  public static final Type TYPE = Sys.loadType(BPayloadCodecName.class);

  /*╒════════════════╤════════════════════════════════════════════════════════╕
   | ctrs           │                                                        │
   ╘════════════════╧═══════════════════════════════════════════════════════*/

  public BPayloadCodecName() {}
  /**
   * Convenience constructor that fills nameSelect at creation. The no-argument constructor leaves
   * the name empty.
   */
  public BPayloadCodecName(String name) {
    this.setNameSelect(name);
  }

  /*╒════════════════╤════════════════════════════════════════════════════════╕
   | Utlis          │                                                        │
   ╘════════════════╧═══════════════════════════════════════════════════════*/

  public String toString(final Context cx) {
    return this.getNameSelect();
  }

}
