/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Checks proposed property values before a set; a throw refuses the set. */
public interface IPropertyValidator
{
  void validateSet(Validatable validatable, Context cx);

  default void validateSet(BComplex instance, Property property, BValue newValue, Context cx) { }
}
