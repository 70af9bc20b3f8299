/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.table;

import javax.baja.gx.Graphics;

/** Paints table cells (nothing is painted here). */
public abstract class TableCellRenderer
{
  public static class Cell
  {
    public Object value;
    public double width, height;
  }

  public double getPreferredCellWidth(Cell cell) { return 100; }
  public void paintCell(Graphics g, Cell cell) { }
  public void paintCellBackground(Graphics g, Cell cell) { }
}
