/*
 * Shows the drawables in the static emojis array as image cells in a RecyclerView, each a third of
 * the screen wide, and can write one of them to external storage as a JPEG. The array index is at
 * once the adapter position, the tag put on each image view and the saved file name, so the three
 * stay matched only while the array order holds. Taps go to the listener the caller passes in,
 * which can read the position back from the view's tag. The ChatActivity supplies the screen size,
 * resources and strings.
 */
package com.renvotec.raven.activities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvotec.raven.R;
import com.renvotec.raven.activities.ChatActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.Holder> {
    /**
     * Shared by every adapter instance; getItemCount, binding and saveImage all index into it by
     * position.
     */
    public static int[] emojis = {R.drawable.bd12, R.drawable.bd6, R.drawable.bd2, R.drawable.bd8,
            R.drawable.bd7, R.drawable.bd1, R.drawable.bd14, R.drawable.bd5, R.drawable.bd10,
            R.drawable.bd4, R.drawable.bd3, R.drawable.bd13};
    private View.OnClickListener onClickListener;
    ChatActivity chatActivity;
    public EmojiAdapter(ChatActivity chatActivity, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.chatActivity=chatActivity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_emoji, parent, false);
        // Each cell is set to a third of the screen width in pixels, e.g. 1080 / 3 = 360, with
        // integer division dropping any remainder. Layout params exist here because inflate was
        // given the parent.
        view.getLayoutParams().width = getScreenWidth() / 3;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Picasso loads the drawable asynchronously, shows the profile drawable until then, and
        // fit() scales the image to the view's measured size.
        Picasso.get()
                .load(emojis[position])
                .placeholder(R.drawable.profile)
                .fit()
                .into(holder.ivEmoji);
        // The tag holds the position, so the one shared onClickListener can tell which emoji was
        // tapped.
        holder.ivEmoji.setTag(position);
        // Replaces the empty listener set in Holder, so taps reach the caller only once the cell
        // is bound.
        holder.ivEmoji.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return emojis.length;
    }

    public class Holder extends RecyclerView.ViewHolder {
        protected ImageView ivEmoji;

        public Holder(View itemView) {
            super(itemView);
            ivEmoji = itemView.findViewById(R.id.ivEmoji);
            ivEmoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    public int getScreenWidth() {
        // Asks the activity's window manager for the default display size in pixels; only the
        // width is used.
        Display display = ((WindowManager) chatActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public String saveImage(int position) {
        // A position outside emojis throws here, before any folder or file is touched.
        Bitmap image = BitmapFactory.decodeResource(chatActivity.getResources(), emojis[position]);

        OutputStream fOutputStream = null;
        // Files go into a folder named by the app_name string at the root of external storage,
        // created with its parents if absent; e.g. position 3 becomes 3.jpg in that folder.
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + "/" + chatActivity.getString(R.string.app_name));
        if (!file.exists()) file.mkdirs();
        String fileName = position+".jpg";
        File file2 = new File(file, fileName);
        // An existing file is returned unchanged and never rewritten, even if emojis has since
        // been reordered. A failed write leaves no file, so the next call writes it again.
        if (file2.exists())
            return file2.getAbsolutePath();

        try {
            fOutputStream = new FileOutputStream(file2);
            // compress reports a failed write, such as a full storage, by returning false.
            if (!image.compress(
                    Bitmap.CompressFormat.JPEG, 100, fOutputStream)) {
                throw new IOException("Unable to write " + file2);
            }

            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            // Write errors are logged, and the stream and the partial file are let go.
            e.printStackTrace();
            try {
                if (fOutputStream != null) fOutputStream.close();
            } catch (IOException ignored) {
            }
            file2.delete();
        }
        // This path is returned whether or not the write above succeeded; after a failure no file
        // is there, so opening it fails.
        return file2.getAbsolutePath();
    }
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or removed media returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
