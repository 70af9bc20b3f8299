/*
 * Renders a row of 16-pixel icons, one per 20-pixel slot, and on double-click works out which icon
 * was hit and hyperlinks the workbench shell to the matching ord. By default one folder icon links
 * to the row component's nav ord with linkTail appended. Subclasses override getImages and
 * getLinks together, since the icon at index i opens the link at index i. Images are cached per
 * row object in the table map, so getImages runs once per distinct row.
 */
package com.drariria.milesightBacnet.ui.col;

import java.util.HashMap;
import java.util.Map;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * LinkCol is used to display an set of icons, that are used to
 * navigate to the current column object.  The number of icons
 * is subclass determined via the getImages() and must map to
 * the same number of links in getLinks().
 */
public class LinkCol
  extends MgrColumn
{  
  public LinkCol(String columnName)
  {
    // With an empty tail the link is the nav ord itself.
    this(columnName, "");
  }

  public LinkCol(String columnName, String linkTail)
  {
    super(columnName, 0);
    this.linkTail = linkTail;
  }

  /**
   * The cell value is the row object, which the renderer and getLinks cast to BComponent.
   */
  public Object get(Object o)
  {
    return o;
  }

  public TableCellRenderer getCellRenderer()
  {
    return renderer;
  }

  private class CellRenderer
    extends ComponentTableCellRenderer
  {
    public double getPreferredCellWidth(TableCellRenderer.Cell cell)
    {
      BOrd[] links = getLinks((BComponent)cell.value);
      // A 4-pixel margin on each side plus 20 pixels per link, e.g. 2 links give 4 + 40 + 4 = 48.
      return 4 + 20*links.length + 4;
    }

    public void paintCell(Graphics g, TableCellRenderer.Cell cell)
    {
      paintCellBackground(g, cell);    

      // Keyed by the row object; entries are added here and never removed.
      BImage[] images = LinkCol.this.table.get(cell.value);
      
      if (images == null)
      {
        images = getImages();
        LinkCol.this.table.put(cell.value, images);
      }

      for (int i=0; i<images.length; ++i)
      {
        // Centres the 16-pixel image vertically, e.g. cell height 24 gives y = 4.
        g.drawImage(images[i], 4+i*20, (cell.height-16)/2);
      }
    }

    protected BComponentTable getComponentTable()
    {
      return LinkCol.this.getManager().getModel().getTable();
    }
  }

  public void cellDoubleClicked(BMgrTable table, BMouseEvent e, int cellRow, int cellCol)
  {
    RectGeom r = table.getCellBounds(cellRow, cellCol);
    BComponent c = table.getComponentAt(cellRow);
    BOrd[] links = getLinks(c);
    // Converts the click to an x offset inside the cell, adding the horizontal scroll position so
    // scrolled tables map correctly.
    int x = (int)(e.getX() - r.x + table.getHscrollBar().getPosition());
    
    // Maps x to an icon slot, e.g. x = 30 gives (30-4)/20 = 1, the second icon.
    int which = (x-4)/20;
    // ignore clicks outside the icon area
    if (which < 0 || which >= links.length) return;
    BOrd o = links[which];
    // A null entry makes its icon inert.
    if (o != null)
    {
      BWbShell shell = table.getManager().getWbShell();
      if (shell != null) shell.hyperlink(new HyperlinkInfo(o, e));
    }
  }

  protected BImage[] getImages()
  {
    return new BImage[] { BImage.make(BIcon.std("pointFolder.png")) };
  }

  protected BOrd[] getLinks(BComponent c)
  {
    return new BOrd[] { BOrd.make(c.getNavOrd().toString() + linkTail)};
  }

  static final BBrush bg = BBrush.makeSolid(BColor.white); 

  TableCellRenderer renderer = new CellRenderer();
  /**
   * Per-row image cache used by the renderer.
   */
  Map<Object, BImage[]> table = new HashMap<Object, BImage[]>();
  /**
   * Appended to the nav ord string by the default getLinks.
   */
  final String linkTail;
}
