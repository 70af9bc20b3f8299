/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE) @Target(ElementType.TYPE) @Repeatable(NiagaraTopics.class)
public @interface NiagaraTopic { String name(); String eventType() default ""; int flags() default 0; }
