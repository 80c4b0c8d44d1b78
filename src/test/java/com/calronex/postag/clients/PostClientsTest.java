/*
 * Tests the post clients against the backend: a post created with two tags comes back from
 * FetchPostClient, a like raises the counts, an unknown id reaches didFail, an uploaded image
 * downloads byte for byte, and stopping FetchPosts before any request does not throw. createPost
 * sends the post as the signed-in user, so the tests that call it sign up first. Each client call
 * is made synchronous by reading Reply.result or Reply.error, which run the main looper until the
 * answer arrives.
 */
package com.calronex.postag.clients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calronex.postag.MyApp;
import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.ClothingType;
import com.calronex.postag.models.GenderType;
import com.calronex.postag.models.Post;
import com.calronex.postag.models.SeasonType;
import com.calronex.postag.models.Tag;
import com.calronex.postag.models.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class PostClientsTest {

    /** A post with two tags made as the create-post screens make it, sent through CreatePostClient. */
    private Post createPost() {
        // The two tags differ in every field and sit at x 0.25 and 0.75, so a swapped or merged
        // tag shows up in the assertions.
        Post post = new Post();
        post.postImage = "look.jpg";
        post.postTitle = "Autumn look";
        post.tags.add(tag("Gucci", 0.25, ClothingType.CLOTHING_TYPE_SHOE, SeasonType.SEASON_FALL_WINTER, GenderType.GENDER_FEMALE));
        post.tags.add(tag("Mango", 0.75, ClothingType.CLOTHING_TYPE_DRESS, SeasonType.SEASON_SPRING_SUMMER, GenderType.GENDER_MALE));
        Reply<Post> created = new Reply<>();
        new CreatePostClient(created).createPost(post);
        return created.result();
    }

    private static Tag tag(String text, double x, ClothingType clothing, SeasonType season, GenderType gender) {
        Tag tag = new Tag();
        tag.tagText = text;
        tag.tagX = x;
        tag.tagY = 0.5;
        tag.clothingType = clothing;
        tag.seasonType = season;
        tag.genderType = gender;
        return tag;
    }

    private static Post fetchPost(int postId) {
        Reply<Post> fetched = new Reply<>();
        new FetchPostClient(fetched).fetchPost(postId);
        return fetched.result();
    }

    @Test
    public void postCreatedWithTwoTagsComesBackFromFetchPost() {
        User user = Reply.signUp("erin");
        // The post is fetched again by id, so every field checked comes from the server rather
        // than from the object that was sent.
        Post post = fetchPost(createPost().postId);

        assertEquals("Autumn look", post.postTitle);
        assertEquals(user.userId, post.user.userId);
        assertEquals(2, post.tags.size());
        Tag shoe = post.tags.get(0), dress = post.tags.get(1);
        assertEquals("Gucci", shoe.tagText);
        // A tolerance is used because tagX is a double that makes a round trip through the server.
        assertEquals(0.25, shoe.tagX, 1e-9);
        assertEquals(ClothingType.CLOTHING_TYPE_SHOE, shoe.clothingType);
        assertEquals(SeasonType.SEASON_FALL_WINTER, shoe.seasonType);
        assertEquals(GenderType.GENDER_FEMALE, shoe.genderType);
        assertEquals("Mango", dress.tagText);
        assertEquals(ClothingType.CLOTHING_TYPE_DRESS, dress.clothingType);
        assertEquals(GenderType.GENDER_MALE, dress.genderType);
    }

    @Test
    public void likeRaisesNumLikesAndHasLiked() {
        Reply.signUp("fay");
        Post post = createPost();
        // gus signs up after fay made the post, so gus is the signed-in user whose like is added.
        User liker = Reply.signUp("gus");

        Reply<String> liked = new Reply<>();
        new LikeClient(liked).addLike(UserManager.getInstance().currentUser, post.postId);
        liked.result();
        Post after = fetchPost(post.postId);

        // The post object from creation keeps its numLikes of 0; only a fresh fetch sees the like.
        assertEquals(0, post.numLikes);
        assertEquals(1, after.numLikes);
        // hasLiked is 1 because the fetching user is gus, who liked the post.
        assertEquals(1, after.hasLiked);
        assertEquals(liker.userId, after.likes.get(0).user.userId);
    }

    @Test
    public void unknownPostReachesDidFail() {
        Reply.signUp("hal");
        Reply<Post> fetched = new Reply<>();
        // Integer.MAX_VALUE is used as an id the test expects no post to have.
        new FetchPostClient(fetched).fetchPost(Integer.MAX_VALUE);

        assertEquals("Post not found", fetched.error());
    }

    @Test
    public void uploadedImageComesBackUnderItsName() throws Exception {
        User user = Reply.signUp("ivy");
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Reply<String> saved = new Reply<>();
        new SaveImageClient(saved).saveImage(user, image, "ivy.jpg");
        String name = saved.result();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The expected bytes are this bitmap encoded locally as JPEG at quality 100; the download
        // has to match them exactly.
        image.compress(Bitmap.CompressFormat.JPEG, 100, sent);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The image is fetched under the name saveImage returned, which the test does not assume
        // equals "ivy.jpg".
        try (InputStream in = new URL("https://images.example/posts/" + name).openStream()) {
            in.transferTo(got);
        }
        assertArrayEquals(sent.toByteArray(), got.toByteArray());
    }

    @Test
    public void stoppingPostsBeforeAnyFetchIsHarmless() {
        // The test passes if stopPostRequest returns without throwing on a FetchPosts that never
        // started a request.
        new FetchPosts(new Reply<>()).stopPostRequest();
    }
}
