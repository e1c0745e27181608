/*
 * Turns a list of caption items into chat-bubble rows, each inflated from the layout id stored in
 * the item's viewType. An extra invisible footer row always follows the captions, so the count is
 * one more than the list size. Binding fills text, font size and colours, and shows the annotation
 * and caller views when present. The caller is shown only in conference mode. Item ids come from
 * CaptionItem.hashCode, and any change to the list or the mode reloads every row.
 */
package com.evrevia.olelo.captions;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

import java.util.List;
import java.util.Objects;

public class CaptionAdapter extends RecyclerView.Adapter<CaptionAdapter.CaptionViewHolder> {
    public static class CaptionViewHolder extends RecyclerView.ViewHolder  {

        /**
         * Layouts differ, so any of these may be null; bind checks annotationView, callerView and
         * bubbleView before touching them.
         */
        public final TextView messageView,  annotationView, callerView;

        public final ViewGroup bubbleView;

        public CaptionViewHolder(@NonNull View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.txt_msg);
            annotationView = itemView.findViewById(R.id.txt_annotation);
            callerView = itemView.findViewById(R.id.caller);
            bubbleView = itemView.findViewById(R.id.live_chat_bubble);
        }

        public void bind(CaptionAdapter.CaptionItem item, int fontSize, boolean conference) {

            String text = item.text;
            String captionsOff = itemView.getResources().getString(R.string.captions_off);
            // English on and off notices are matched case-insensitively against the static strings
            // and swapped for the localized resource strings. Any other text is shown as is.
            if (text.equalsIgnoreCase(getCaptionsOffText()))
                text = captionsOff;
            String captionsOn = itemView.getResources().getString(R.string.captions_on);
            if (text.equalsIgnoreCase(getCaptionsOnText()))
                text = captionsOn;
            messageView.setText(text);
            messageView.setTextSize(fontSize);

            // A null colour means nothing was configured for this bubble type, so the text falls
            // back to black.
            if (item.textColor != null) {
                messageView.setTextColor(item.textColor);
            } else {
                messageView.setTextColor(Color.BLACK);
            }
            if (bubbleView != null) {
                if (item.tintColor != null) {
                    bubbleView.setBackgroundTintList(ColorStateList.valueOf(item.tintColor));
                } else {
                    bubbleView.setBackgroundTintList(null);
                }
            }

            if(item.annotation == null) {
                if (annotationView != null)
                    annotationView.setVisibility(View.GONE);
            } else {
                if (annotationView != null) {
                    annotationView.setVisibility(View.VISIBLE);
                    annotationView.setText(item.annotation);
                }
            }
            // The caller label needs both a caller and conference mode; either one missing hides
            // it.
            if (item.caller == null || !conference) {
                if (callerView != null)
                    callerView.setVisibility(View.GONE);
            } else {
                if (callerView != null) {
                    callerView.setVisibility(View.VISIBLE);
                    callerView.setText(item.caller);
                }
            }
            // A background of 0 keeps the layout's own bubble drawable. A non-zero id replaces it
            // after the tint has been applied.
            if (item.backgroundRes != 0) {
                if (bubbleView != null) {
                    bubbleView.setBackgroundResource(item.backgroundRes);
                }
            }
        }

    }

    /**
     * Mutable statics, read through the getters on every bind, so changing them affects rows bound
     * afterwards.
     */
    public static String captionsOnText = "captions are on.";
    public static String captionsOffText = "captions are off.";

    public static String getCaptionsOffText() {
        return captionsOffText;
    }
    public static String getCaptionsOnText() {
        return captionsOnText;
    }


    /**
     * One bubble row. viewType holds a layout resource id, and backgroundRes holds a drawable id
     * or 0.
     */
    public static class CaptionItem {
        public String text;
        public String annotation;
        public String caller;
        public int viewType;
        public int backgroundRes;

        /**
         * -1 marks source and state as unset until the caption handler fills them in after
         * construction.
         */
        public int source = -1;
        public int state = -1;

        public Integer textColor;
        public Integer tintColor;

        public int getSource() {
            return source;
        }
        public int getState() {
            return state;
        }

        public CaptionItem(String text, String annotation, String caller, int viewType, int backgroundRes) {
            this(text, annotation, caller, viewType, backgroundRes, null, null);
        }
        public CaptionItem(String text, String annotation, String caller, int viewType, int backgroundRes,
                           Integer textColor, Integer tintColor) {
            this.text = text;
            this.annotation = annotation;
            this.caller = caller;
            this.viewType = viewType;
            this.backgroundRes = backgroundRes;
            this.textColor = textColor;
            this.tintColor = tintColor;
        }

        public String getText() {
            return text;
        }

        /**
         * Equality, and the hash below, use only text, annotation, viewType and backgroundRes.
         * Caller, colours, source and state are ignored, so two items differing only in those
         * count as equal and get the same row id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CaptionItem that = (CaptionItem) o;
            if (viewType != that.viewType) return false;
            if (backgroundRes != that.backgroundRes) return false;
            if (!Objects.equals(text, that.text)) return false;
            return Objects.equals(annotation, that.annotation);
        }

        @Override
        public int hashCode() {
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (annotation != null ? annotation.hashCode() : 0);
            result = 31 * result + viewType;
            result = 31 * result + backgroundRes;
            return result;
        }
    }

    public List<CaptionItem> captions;

    public boolean captionsEnabled = false;
    public int fontSize = 15;

    /**
     * Stable ids make RecyclerView use getItemId, which is derived from the item's hash.
     */
    public  CaptionAdapter() {
        setHasStableIds(true);
    }

    public boolean hasCaptions() {
        return captions != null && !captions.isEmpty();
    }

    @NonNull
    @Override
    public CaptionAdapter.CaptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is itself a layout id, so it is inflated directly with no lookup.
        return new CaptionViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaptionViewHolder holder, int position) {
        // the last position is the invisible footer
        if (position == getItemCount() - 1) {
            return;
        }
        holder.bind(captions.get(position), fontSize, captionsEnabled);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer. For example, three captions give 4, with position 3 as
        // the footer, and a null list gives 1.
        int size = captions == null ? 0 : captions.size();
        size+=1;
        return size;
    }

    @Override
    public long getItemId(int position) {
        if (position == getItemCount() - 1) {
            // The footer always has id 0.
            return 0;
        }
        return captions.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            // The footer's view type is the invisible layout, so it inflates like any other row
            // and never reaches bind.
            return R.layout.view_invisible;
        }
        return captions.get(position).viewType;
    }

    public void setCaptions(List<CaptionItem> captions) {
        // The list is stored as given, not copied, so later changes made by the list's owner show
        // up on the next reload.
        this.captions = captions;
        notifyDataSetChanged();
    }

    public void setCaptionsEnabled(boolean enable) {
        this.captionsEnabled = enable;
        // Every row is rebound, because caller visibility depends on this flag.
        notifyDataSetChanged();
    }
}
