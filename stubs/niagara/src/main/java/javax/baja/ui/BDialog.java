/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BIcon;

import niagarastub.Workbench;

/**
 * A dialog. Asking ones put their question to the person (see niagarastub.Workbench) and return
 * the button chosen; others show their text.
 */
public class BDialog extends BWidget
{
  public static final int OK = 1, CANCEL = 2, OK_CANCEL = 3, YES = 4, NO = 8, YES_NO = 12;
  public static final BImage INFO_ICON = BImage.make(BIcon.std("info.png"));
  public static final BImage WARNING_ICON = BImage.make(BIcon.std("warning.png"));

  public static int open(BWidget owner, String title, Object content, int buttons) { return open(owner, title, content, buttons, null); }

  /**
   * Shows nothing and ignores the icon: the question goes to Workbench.ask as text, and only ok,
   * yes or y counts as yes, while Niagara shows a modal dialog and returns the button clicked.
   */
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon)
  {
    boolean yesNo = (buttons & YES_NO) != 0;
    String a = Workbench.ask(title + ": " + content + (yesNo ? " [yes/no]" : " [ok/cancel]")).toLowerCase();
    boolean yes = a.equals("ok") || a.equals("yes") || a.equals("y");
    return yesNo ? (yes ? YES : NO) : (yes ? OK : CANCEL);
  }

  public static void warning(BWidget owner, String title, Object content) { Workbench.show(title + ": " + content); }

  public static void info(BWidget owner, Object content) { Workbench.show(String.valueOf(content)); }

  public BDialog() { }

  public BDialog(BWidget owner, String title, BWidget content)
  {
    this.title = title;
    if (content != null) add("content", content);
  }

  public BWidget getContent() { return (BWidget)get("content"); }
  public String getTitle() { return title; }
  public int getResult() { return result; }
  protected void setResult(int r) { result = r; }
  public void setBoundsCenteredOnOwner() { }
  public void setScreenSizeToPreferredSize() { }
  public void open() { Workbench.show(title + ": open"); }
  public void close() { Workbench.show(title + ": closed"); }

  private String title = "";
  private int result = CANCEL;
}
