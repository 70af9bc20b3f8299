/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

/** The lexicon of a user interface class's module. */
public class UiLexicon
{
  public static UiLexicon makeUiLexicon(Class<?> cls) { return new UiLexicon(Lexicon.make(cls)); }
  private UiLexicon(Lexicon lex) { this.lex = lex; }
  public String getText(String key) { return lex.getText(key); }
  private final Lexicon lex;
}
