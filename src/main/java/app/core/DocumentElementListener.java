/*
 * Callback fed iText elements one at a time, returning a boolean result for each.
 */
package app.core;

import com.itextpdf.text.DocumentException;

import java.util.EventListener;

public interface DocumentElementListener extends EventListener
{
    public abstract boolean onElement(com.itextpdf.text.Element element) throws DocumentException;
}
