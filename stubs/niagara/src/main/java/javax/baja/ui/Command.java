/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.util.Lexicon;

/** A user command with a label; invoke runs doInvoke. */
public class Command
{
  public Command(BWidget owner, String label) { this.owner = owner; this.label = label; }

  public Command(BWidget owner, Lexicon lex, String keyBase) { this(owner, lex.get(keyBase + ".label", keyBase)); this.keyBase = keyBase; }

  public BWidget getOwner() { return owner; }
  public String getLabel() { return label; }
  public String getKeyBase() { return keyBase; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean e) { enabled = e; }
  public int getFlags() { return flags; }
  public void setFlags(int f) { flags = f; }

  public CommandArtifact invoke() throws Exception { return doInvoke(); }

  public CommandArtifact doInvoke() throws Exception { return null; }

  private final BWidget owner;
  private final String label;
  private String keyBase;
  private boolean enabled = true;
  private int flags;
}
