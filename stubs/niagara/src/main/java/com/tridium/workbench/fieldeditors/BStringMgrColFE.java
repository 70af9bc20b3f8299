/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.workbench.fieldeditors;

/** The string editor of a manager column. */
public class BStringMgrColFE extends BStringFE
{
  public BStringMgrColFE(int column) { }
  public BStringMgrColFE() { }
}
