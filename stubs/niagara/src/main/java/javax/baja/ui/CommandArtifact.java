/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

/** What a command leaves behind (for undo); unused here. */
public interface CommandArtifact
{
}
