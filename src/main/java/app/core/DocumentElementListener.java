package app.core;

import com.itextpdf.text.DocumentException;

import java.util.EventListener;

/**
 * Receives DocumentElement objects one at a time.
 */
public interface DocumentElementListener extends EventListener
{
    public abstract boolean onElement(DocumentElement element) throws DocumentException;
}
