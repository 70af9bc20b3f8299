/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface NiagaraType { AgentOn[] agent() default {}; }
