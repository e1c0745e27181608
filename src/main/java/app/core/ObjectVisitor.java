/*
 * A Visitable that also accepts a PdfObject through its visit method.
 */
package app.core;

public interface ObjectVisitor extends Visitable {
    void visit(PdfObject p0);
}
