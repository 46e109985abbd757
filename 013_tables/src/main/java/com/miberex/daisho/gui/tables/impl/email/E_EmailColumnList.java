/*
 * Describes each column the email table can show, one enum constant per column, pairing an
 * E_EmailColumn key with its header text, alignment, width and the resizable, moveable and
 * sortable flags. Columns that show an icon instead of header text also carry a plugin id, an
 * image path and a tooltip, while for the other columns those three are null. Every constant is
 * immutable apart from a lazily built list that getAllColumns returns as the full set of column
 * descriptors.
 */
package com.miberex.daisho.gui.tables.impl.email;

import com.miberex.daisho.gui.tables.column.IColumn;
import com.miberex.daisho.gui.tables.column.IColumnWithImage;
import com.miberex.daisho.gui.tables.column.IColumnWithTooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of potential columns in the email table.
 *
 */
public enum E_EmailColumnList 
  implements IColumnWithImage< E_EmailColumn, E_EmailColumnList >,
        IColumnWithTooltip< E_EmailColumn, E_EmailColumnList >
{ 
  /**
   * Text columns follow one pattern: a header looked up through Messages, left alignment, a width,
   * resizable, moveable and sortable all true, their E_EmailColumn key, and then a null plugin id,
   * image path and tooltip.
   */
  FROM(
      Messages.getString( "E_EmailColumnList.0" ),
      IColumn.Align.LEFT,
      250,
      true,
      true,
      true,
      E_EmailColumn.FROM,
      null, null, null
      ),
  REPLY_TO(
      Messages.getString( "E_EmailColumnList.1" ),
      IColumn.Align.LEFT,
      250,
      true,
      true,
      true,
      E_EmailColumn.REPLY_TO,
      null, null, null
      ),
  TO(
      Messages.getString( "E_EmailColumnList.2" ),
      IColumn.Align.LEFT,
      250,
      true,
      true,
      true,
      E_EmailColumn.TO,
      null, null, null
      ),
  CC(
      Messages.getString( "E_EmailColumnList.3" ),
      IColumn.Align.LEFT,
      250,
      true,
      true,
      true,
      E_EmailColumn.CC,
      null, null, null
      ),
  BCC(
      Messages.getString( "E_EmailColumnList.4" ),
      IColumn.Align.LEFT,
      250,
      true,
      true,
      true,
      E_EmailColumn.BCC,
      null, null, null
      ),
  /**
   * Subject gets the widest column, 320, against 250 for the address columns.
   */
  SUBJECT(
      Messages.getString( "E_EmailColumnList.5" ),
      IColumn.Align.LEFT,
      320,
      true,
      true,
      true,
      E_EmailColumn.SUBJECT,
      null, null, null
      ),
  /**
   * Size uses a narrow width of 50 but stays resizable, moveable and sortable like the other text
   * columns.
   */
  SIZE(
      Messages.getString( "E_EmailColumnList.6" ),
      IColumn.Align.LEFT,
      50,
      true,
      true,
      true,
      E_EmailColumn.SIZE,
      null, null, null
      ),
  CREATED(
      Messages.getString( "E_EmailColumnList.7" ),
      IColumn.Align.LEFT,
      100,
      true,
      true,
      true,
      E_EmailColumn.CREATED,
      null, null, null
      ),
  SENT(
      Messages.getString( "E_EmailColumnList.8" ),
      IColumn.Align.LEFT,
      100,
      true,
      true,
      true,
      E_EmailColumn.SENT,
      null, null, null
      ),    
  RECEIVED(
      Messages.getString( "E_EmailColumnList.9" ),
      IColumn.Align.LEFT,
      100,
      true,
      true,
      true,
      E_EmailColumn.RECEIVED,
      null, null, null
      ),
  /**
   * Icon columns pass an empty header name, width 28 and resizable false. The header then relies
   * on the image found through the plugin id and path, and the localized text becomes its tooltip
   * rather than its name.
   */
  PRIORITY(
      "",
      IColumn.Align.LEFT,
      28,
      false,
      true,
      true,
      E_EmailColumn.PRIORITY,
      "com.miberex.daisho.email",
      "images/important.png",
      Messages.getString( "E_EmailColumnList.10" )
      ),   
  /**
   * Status keeps the narrow, fixed 28 width of the icon columns, but it shows a localized name and
   * has no image or tooltip.
   */
  STATUS(
      Messages.getString( "E_EmailColumnList.12" ),
      IColumn.Align.LEFT,
      28,
      false,
      true,
      true,
      E_EmailColumn.STATUS,
      null, null, null
      ),
  /**
   * Reaction, flag and attachment icons are centered, unlike priority, which is left aligned.
   */
  REACTION(
      "",
      IColumn.Align.CENTER,
      28,
      false,
      true,
      true,
      E_EmailColumn.REACTION,
      "com.miberex.daisho.email",
      "images/email-status.png",
      Messages.getString( "E_EmailColumnList.11" )
      ),   
  FLAG(
      "",
      IColumn.Align.CENTER,
      28,
      false,
      true,
      true,
      E_EmailColumn.FLAG,
      "com.miberex.daisho.email",
      "images/flags/flag.png",
      Messages.getString( "E_EmailColumnList.13" )
      ),   
  HAS_ATTACHMENTS(
      "",
      IColumn.Align.CENTER,
      28,
      false,
      true,
      true,
      E_EmailColumn.HAS_ATTACHMENTS,
      "com.miberex.daisho.email",
      "images/attachment.png",
      Messages.getString( "E_EmailColumnList.14" )
      );
    
  /**
   * The fields mirror the constructor arguments one to one, and all of them except list are final
   * and set once.
   */
  private final IColumn.Align align;
  private final int width;
  private final boolean resize;
  private final boolean moveable;
  private final boolean sortable;
  private final E_EmailColumn column;
  private final String pluginId;
  private final String imageLocation;
  private final String tooltip;  

  /**
   * Cache for getAllColumns. It belongs to each constant, so every constant fills its own copy on
   * first use and returns that same instance afterwards. A caller that modifies the returned list
   * changes what later calls on that constant see.
   */
  private List< E_EmailColumnList > list = null;  
  private final String name;
  
  private E_EmailColumnList (
      String name,
      IColumn.Align align,
      int width,
      boolean resize,
      boolean moveable,
      boolean sortable,
      E_EmailColumn column,
      String pluginId,
      String imageLocation,
      String tooltip
  ) {
    this.name = name;  
    this.align = align;
    this.width = width;
    this.resize = resize;
    this.moveable = moveable;
    this.sortable = sortable;
    this.column = column;
    this.pluginId = pluginId;
    this.imageLocation = imageLocation;
    this.tooltip = tooltip;
  }

  @Override
  public IColumn.Align getAlignment() {
    return align;
  }

  @Override
  public E_EmailColumn getColumn() {
    return column;
  }

  @Override
  public boolean getMoveable() {
    return moveable;
  }
  
  @Override
  public boolean isSortable() {
    return sortable;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean getResizable() {
    return resize;
  }

  @Override
  public int getWidth() {
    return width;
  }

  /**
   * Builds the list only while list is still null and otherwise returns the cached one. The
   * returned order follows the add calls below, not the declaration order of the constants.
   */
  @Override
  public List< E_EmailColumnList > getAllColumns() {
    if ( list == null ) {
      list = new ArrayList<>();
      list.add( FROM );
      list.add( REPLY_TO );
      list.add( TO );
      list.add( CC );
      list.add( BCC );
      list.add( SUBJECT );
      list.add( SIZE );
      list.add( CREATED );
      list.add( SENT );
      list.add( RECEIVED );
      list.add( PRIORITY );
      list.add( STATUS );
      list.add( HAS_ATTACHMENTS );
      list.add( FLAG );
    }
    return list;
  }
  
  /**
   * Null for every constant except the four icon columns, as with getPluginId and getTooltip.
   */
  @Override
  public String getImageLocation() {
    return imageLocation;
  }

  @Override
  public String getPluginId() {
    return pluginId;
  }
  
  @Override
  public String getTooltip() {
    return tooltip;
  }
}
