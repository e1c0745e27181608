/*
 * Models a table cell whose content is either a scalable item fitted to the cell width or elements
 * laid out in a TextColumn, and computes the cell's height from that content. The constructors,
 * setElement and addElement decide which of the two paths is active. In calculateHeight a non-null
 * scalableContent takes precedence; otherwise the column is measured by a trial layout on a copy.
 * The padding getters feed both paths and may add border widths when extraPadding is set. Fixed
 * and minimum heights are mutually exclusive overrides applied last, and the result lands in
 * calculatedHeight, which hasContent reads.
 */
package app.core;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;

import java.util.ArrayList;
import java.util.HashMap;

public class CellElement extends LayoutNode implements AccessibleElement {

   /**
    * When non-null, calculateHeight scales this item to the cell's inner width instead of laying
    * out the column; setElement clears it.
    */
   public ScalableContent scalableContent;

   /**
    * Last result of calculateHeight; it stays 0 until that method runs.
    */
   public float calculatedHeight;

   /**
    * Holds the text or elements to measure; the copy constructor gives each copy its own instance
    * through TextColumn.copy.
    */
   public TextColumn compositeElement = new TextColumn(null);

   public int horizontalAlignment = 4;


   public float paddingLeft = 2.0F;

   public float paddingRight = 2.0F;

   public float paddingBottom = 2.0F;

   public float paddingTop = 2.0F;

   /**
    * A value of 0 means unset: hasFixedHeight tests for a value above zero, and setMinimumHeight
    * resets it to 0.
    */
   public float fixedHeight = 0.0F;

   public float minimumHeight;

   /**
    * When above zero, calculateHeight uses it to place the bottom limit of the trial layout;
    * otherwise the layout has no practical bottom.
    */
   public float borderBottomWidth = 0.0F;

   /**
    * When true, the trial layout uses a right edge of 20000 so lines are not wrapped at the cell
    * width.
    */
   public boolean noWrap = false;

   public int columnCount = 1;

   public int borderWidth = 1;

   /**
    * Makes each padding getter add the border width on that side, in full or halved depending on
    * isUseBorderPadding.
    */
   public boolean extraPadding = false;

   /**
    * When true, calculateHeight adds the column's descender to the y line reached by the layout.
    */
   public boolean rotationEnabled = false;

   public ElementWrapper element;

   public ConfigKey role = ConfigKey.CELL;

   /**
    * Created lazily by setAccessibleAttribute and null until then.
    */
   public HashMap<ConfigKey, AttributeValue> attributes = null;

   public ElementId id = new ElementId();

   public ArrayList<CellEvent> cellEvents = null;

   public NestedElement nestedElement;

   /**
    * A value of 90 or 270 makes calculateHeight swap width and height.
    */
   public int rotation;

   public CellElement() {
      super(0.0F, 0.0F, 0.0F, 0.0F);
      defaultBorderWidth = 0.5F;
      borderFlags = 15;
      compositeElement.setLeading(0.0F, 1.0F);
   }
   public CellElement(ElementWrapper element) {
      super(0.0F, 0.0F, 0.0F, 0.0F);
      defaultBorderWidth = 0.5F;
      borderFlags = 15;
      compositeElement.addText(this.element = element);
      compositeElement.setLeading(0.0F, 1.0F);
   }
   /**
    * With fit set, the content is kept aside for scaling in calculateHeight, and padding becomes
    * 0.25, half of the 0.5 default border width. Otherwise the content is unlocked, wrapped as an
    * element in the column, and padding drops to 0.
    */
   public CellElement(ScalableContent content, boolean fit) {
      super(0.0F, 0.0F, 0.0F, 0.0F);
      defaultBorderWidth = 0.5F;
      borderFlags = 15;
      compositeElement.setLeading(0.0F, 1.0F);
      if (fit) {
         scalableContent = content;
         setPadding(defaultBorderWidth / 2.0F);
      } else {
         content.setLocked(false);
         compositeElement.addText(element = new ElementWrapper(new LayoutItem(content, 0.0F, 0.0F, true)));
         setPadding(0.0F);
      }
   }


   /**
    * The element, the id and the cellEvents list are shared with the source. The attributes get a
    * new HashMap holding the same entries, and nestedElement, scalableContent and compositeElement
    * go through their own copy routines. borderBottomWidth and calculatedHeight are not taken over
    * and start at 0.
    */
   public CellElement(CellElement cell) {
      super(cell.left, cell.bottom, cell.right, cell.top);
      copyLayout((LayoutNode)cell);
      horizontalAlignment = cell.horizontalAlignment;
      paddingLeft = cell.paddingLeft;
      paddingRight = cell.paddingRight;
      paddingBottom = cell.paddingBottom;
      paddingTop = cell.paddingTop;
      element = cell.element;
      fixedHeight = cell.fixedHeight;
      minimumHeight = cell.minimumHeight;
      noWrap = cell.noWrap;
      columnCount = cell.columnCount;
      borderWidth = cell.borderWidth;
      if (cell.nestedElement != null) {
         nestedElement = new NestedElement(cell.nestedElement);
      }

      scalableContent = ScalableContent.copyOf(cell.scalableContent);
      rotationEnabled = cell.rotationEnabled;
      compositeElement = TextColumn.copy(cell.compositeElement);
      extraPadding = cell.extraPadding;
      rotation = cell.rotation;
      id = cell.id;
      role = cell.role;
      if (cell.attributes != null) {
         attributes = new HashMap<>(cell.attributes);
      }

      cellEvents = cell.cellEvents;
   }

   /**
    * Setting a fixed height clears the minimum and setMinimumHeight does the reverse, so at most
    * one override is active.
    */
   public void setFixedHeight(float fixedHeight) {
      this.fixedHeight = fixedHeight;
      minimumHeight = 0.0F;
   }

   public void setMinimumHeight(float minimumHeight) {
      this.minimumHeight = minimumHeight;
      fixedHeight = 0.0F;
   }

   public void setPadding(float padding) {
      paddingTop = padding;
      paddingBottom = padding;
      paddingLeft = padding;
      paddingRight = padding;
   }

   /**
    * Clearing nestedElement and scalableContent here makes calculateHeight measure the new element
    * as column content.
    */
   public void setElement(ElementWrapper element) {
      nestedElement = null;
      scalableContent = null;
      compositeElement.setElement(this.element = element);
   }

   public void setBorderWidth(int borderWidth) {
      this.borderWidth = borderWidth;
   }

   public void setRunDirection(int runDirection) {
      compositeElement.setRunDirection(runDirection);
   }

   @Override
   public int getRotation() {
      return rotation;
   }

   /**
    * A previous nestedElement is dropped along with the column's element before the new one is
    * added. A nested element passed directly, or as a direct child of a group, is made
    * non-splittable; deeper levels are not visited.
    */
   public void addElement(DocumentElement documentElement) {
      if (nestedElement != null) {
         nestedElement = null;
         compositeElement.setElement((ElementWrapper)null);
      }

      if (documentElement instanceof NestedElement) {
         ((NestedElement)documentElement).setSplittable(false);
      } else if (documentElement instanceof ElementGroup) {
         for (DocumentElement child : ((ElementGroup)documentElement).getElements()) {
            if (child instanceof NestedElement) {
               ((NestedElement)child).setSplittable(false);
            }
         }
      }

      compositeElement.addElement(documentElement);
   }

   public float getCalculatedHeight() {
      return calculatedHeight;
   }
   public float getBorderBottomWidth() {
      return borderBottomWidth;
   }

   public CellInfo getCellInfo() {
      return null;
   }


   public int getColumnCount() {
      return columnCount;
   }

   public TextColumn getCompositeElement() {
      return compositeElement;
   }

   @Override
   public void setRole(ConfigKey role) {
      this.role = role;
   }

   /**
    * With extraPadding set, this adds the top border width in full when isUseBorderPadding is true
    * and half of it otherwise. For example, padding 2 and border 1 give 3 or 2.5. The left, right
    * and bottom getters follow the same rule.
    */
   public float getPaddingTop() {
      return hasExtraPadding() ? paddingTop + getBorderWidthTop() / (isUseBorderPadding() ? 1.0F : 2.0F) : paddingTop;
   }


   @Override
   public AttributeValue getAccessibleAttribute(ConfigKey key) {
      return attributes != null ? attributes.get(key) : null;
   }

   public float getPaddingLeft() {
      return hasExtraPadding() ? paddingLeft + getBorderWidthLeft() / (isUseBorderPadding() ? 1.0F : 2.0F) : paddingLeft;
   }

   public float getPaddingRight() {
      return hasExtraPadding() ? paddingRight + getBorderWidthRight() / (isUseBorderPadding() ? 1.0F : 2.0F) : paddingRight;
   }

   @Override
   public void setAccessibleAttribute(ConfigKey key, AttributeValue value) {
      if (attributes == null) {
         attributes = new HashMap<>();
      }

      attributes.put(key, value);
   }

   public float getPaddingBottom() {
      return hasExtraPadding() ? paddingBottom + getBorderWidthBottom() / (isUseBorderPadding() ? 1.0F : 2.0F) : paddingBottom;
   }

   @Override
   public ElementId getId() {
      return id;
   }

   public float getFixedHeight() {
      return fixedHeight;
   }

   public ArrayList<CellEvent> getCellEvents() {
      return cellEvents;
   }

   @Override
   public boolean isInline() {
      return false;
   }

   public int getElementCount() {
      return compositeElement.getElementCount();
   }

   public ScalableContent getScalableContent() {
      return scalableContent;
   }

   @Override
   public ConfigKey getRole() {
      return role;
   }


   /**
    * Picks one of three ways to get a raw height, then applies the overrides. A fixed height
    * replaces the result, and a minimum raises a smaller one: a measured 20 with a minimum of 30
    * gives 30.
    */
   public float calculateHeight() {
      boolean rotated = getRotation() == 90 || getRotation() == 270;
      ScalableContent content = getScalableContent();
      float height = 0.0F;
      if (content != null) {
         // scale the content to the inner width of the cell
         content.scalePercent(100.0F);
         // The reference is the natural size along the cell's width axis, which is the height when
         // the cell is rotated. For example, left 10, right 110 and padding 2 on each side give an
         // inner width of 96, so a natural width of 48 scales to 200 percent.
         float reference = rotated ? content.getScaledHeight() : content.getScaledWidth();
         content.scalePercent((getRight() - getPaddingRight() - getPaddingLeft() - getLeft()) / reference * 100.0F);
         float scaled = rotated ? content.getScaledWidth() : content.getScaledHeight();
         setHeight(getTop() - getPaddingBottom() - getPaddingTop() - scaled);
      } else if (rotated && hasFixedHeight() || getCompositeElement() == null) {
         setHeight(getTop() - getFixedHeight());
      } else {
         // lay the text out on a copy of the column to measure it
         TextColumn ct = TextColumn.copy(getCompositeElement());
         float right = 20000.0F;
         float top;
         float bottom;
         float left;
         // When rotated, the cell's horizontal extent becomes the column's vertical range, and the
         // width stays open at 20000.
         if (rotated) {
            top = getRight() - getPaddingRight();
            bottom = getLeft() + getPaddingLeft();
            left = 0.0F;
         } else {
            if (!isNoWrap()) {
               right = getRight() - getPaddingRight();
            }

            top = getTop() - getPaddingBottom();
            left = getLeft() + getPaddingLeft();
            // Without a bottom border the bottom limit is a very large negative value, so the
            // layout is not stopped early.
            bottom = hasBorderBottom() ? getTop() + getPaddingTop() - getBorderBottomWidth() : -1.0737418E9F;
         }

         ColumnHelper.setColumnBounds(ct, left, bottom, right, top);

         try {
            // Runs the layout on the copy; a DocumentException is rethrown unchecked through
            // ExceptionConverter.
            ct.go(true);
         } catch (DocumentException e) {
            throw new ExceptionConverter(e);
         }

         if (rotated) {
            setHeight(getTop() - getPaddingBottom() - getPaddingTop() - ct.getUsedHeight());
         } else {
            float yLineReached = ct.getYLine();
            setHeight((hasRotation() ? yLineReached + ct.getDescender() : yLineReached) - getPaddingTop());
         }
      }

      float currentHeight = getHeight();
      // A height equal to the top plus bottom padding means nothing was laid out, so the raw
      // height stays 0 in that case.
      if (currentHeight != getPaddingBottom() + getPaddingTop()) {
         height = currentHeight;
      }

      if (hasFixedHeight()) {
         height = getFixedHeight();
      } else if (hasMinimumHeight() && height < getMinimumHeight()) {
         height = getMinimumHeight();
      }

      calculatedHeight = height;
      return height;
   }

   @Override
   public void setId(ElementId id) {
      this.id = id;
   }

   public float getMinimumHeight() {
      return minimumHeight;
   }

   @Override
   public HashMap<ConfigKey, AttributeValue> getAccessibleAttributes() {
      return attributes;
   }

   public int getBorderWidth() {
      return borderWidth;
   }

   public int getRunDirection() {
      return compositeElement.getRunDirection();
   }
   public int getHorizontalAlignment() {
      return horizontalAlignment;
   }
   /**
    * Reflects content only after calculateHeight has set calculatedHeight.
    */
   public boolean hasContent() {
      return this.calculatedHeight > 0.0F;
   }
   public boolean hasBorderBottom() {
      return this.getBorderBottomWidth() > 0.0F;
   }

   public boolean hasFixedHeight() {
      return this.getFixedHeight() > 0.0F;
   }

   public boolean hasMinimumHeight() {
      return this.getMinimumHeight() > 0.0F;
   }

   public boolean isNoWrap() {
      return this.noWrap;
   }

   public boolean hasExtraPadding() {
      return this.extraPadding;
   }

   public boolean hasRotation() {
      return this.rotationEnabled;
   }


   public void setBorderBottomWidth(float borderBottomWidth) {
      this.borderBottomWidth = borderBottomWidth;
   }

   public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
   }

   public void setCompositeElement(TextColumn compositeElement) {
      this.compositeElement = compositeElement;
   }
}
