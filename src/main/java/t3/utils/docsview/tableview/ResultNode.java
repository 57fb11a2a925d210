/*
 * A text segment for a result cell. Its label falls back to "Result" when the label is blank, and
 * its styled form uses the source document container's styled name where one applies. The field
 * type and child node are both taken from the wrapped cell.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import app.utils.document.DocumentContainer;
import app.utils.document.FieldType;
import app.utils.gui.TextSegment;

class ResultNode extends TextSegment
{ ResultNode(DocsViewNode row,DocsViewNode cell)
   { this.row=row; this.cell=cell; }
  
  @Override public String getText()
   { final String result;
     result=cell.getLabel();
     // A null label is treated as blank, and whitespace-only labels count as blank too.
     if (Strings.nullToEmpty(result).trim().isEmpty())
      return "Result";
     return result; }

  /**
   * Document-typed cells from a DocumentContainer use the source's styled name, unless it is null or
   * blank as plain text.
   */
  @Override public StyledString getStyledText()
   { final Object source=cell.getSource();
     final StyledString getBuilderName;
     if ((source instanceof DocumentContainer)&&
         (cell.getFieldType()==FieldType.DOCUMENT)&&
         ((getBuilderName=((DocumentContainer)source).getStyledName())!=null)&&
         (!TextUtils.getPlainText(getBuilderName).trim().isEmpty()))
      return getBuilderName;
     // The fallback text comes from getText, so it gets the same "Result" default.
     return new StyledString(Strings.nullToEmpty(getText())); }
  
  @Override
  public FieldType getFieldType()
  { return this.cell.getFieldType(); }

  @Override
  public DocsViewNode getChildNode()
  { return cell; }

  final DocsViewNode row,cell;
  
  }
