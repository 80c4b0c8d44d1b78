package com.calronex.postag.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.calronex.postag.clients.CreatePostClient;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.clients.SaveImageClient;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.Tag;

import java.time.Duration;

/** What the screens' tests share: posts made through CreatePostClient, the looper's clock, list rows. */
public final class Screens {

    private Screens() {
    }

    /** A post by the signed-in user with one tag of this brand (women's shoes) and this product link. */
    public static Post post(String brand, String url) {
        return post(brand, url, GenderType.GENDER_FEMALE);
    }

    /** A post by the signed-in user with one tag of this brand (shoes, of the default season) for this gender. */
    public static Post post(String brand, String url, GenderType gender) {
        Tag tag = new Tag();
        tag.tagText = brand;
        tag.tagUrl = url;
        tag.tagX = 0.25;
        tag.tagY = 0.5;
        tag.clothingType = ClothingType.CLOTHING_TYPE_SHOE;
        tag.seasonType = SeasonType.SEASON_SPRING_SUMMER;
        tag.genderType = gender;
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        Reply<String> saved = new Reply<>();
        new SaveImageClient(saved).saveImage(UserManager.getInstance().currentUser, image, "look.jpg");
        Post post = new Post();
        post.postImage = saved.result();
        post.postTitle = brand + " look";
        post.tags.add(tag);
        Reply<Post> created = new Reply<>();
        new CreatePostClient(created).createPost(post);
        return created.result();
    }

    /** Lets the screens' delayed starts (Handler.postDelayed) run. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether this image button shows this drawable. */
    public static boolean shows(ImageButton button, int drawable) {
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Lays a list out 100 px high, a small window onto its first row. */
    public static void window(AbsListView list) {
        layOut(list, 100);
    }

    /** Drags a list 5000 px down, as a finger does, with no new layout in between. */
    public static void drag(AbsListView list) {
        for (int i = 0; i < 50; i++) {
            list.scrollListBy(99);
        }
    }

    /** The row shown at this position of a list or grid, laid out first. */
    public static View row(AbsListView list, int position) {
        layOut(list, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Measures and lays a list out full width, this many px high. */
    private static void layOut(AbsListView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }
}
