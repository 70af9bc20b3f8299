/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.data;

/** A value that may be held in facets. */
public interface BIDataValue
{
}
