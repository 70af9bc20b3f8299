/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package com.tridium.bacnet.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;

/** The BACnet point manager; here it only names the lexicon its texts come from. */
public class BBacnetPointManager extends BAbstractManager
{
}
