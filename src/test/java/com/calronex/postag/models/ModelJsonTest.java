/*
 * Checks how the app's models map to and from JSON. A User and a Post built from server-style JSON
 * must survive a round trip through toString and the JSONObject constructors, with nested users,
 * comments, likes, tags and settings read into fields. Numeric type codes must map to enum
 * constants and back, absent keys must read as defaults, an unrecognised alert code must read as a
 * comment alert, and TimeStringConversion must render a short relative age.
 */
package com.calronex.postag.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calronex.postag.MyApp;
import com.calronex.postag.helpers.TimeStringConversion;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ModelJsonTest {

    @Test
    public void userAndPostGoToJsonAndBackUnchanged() throws Exception {
        // Every key the User reads is given, nested settings included, so the round trip covers
        // all of its fields.
        User user = new User(new JSONObject("{\"user_id\":7,\"email\":\"ada@example.com\",\"username\":\"ada\","
                + "\"name\":\"Ada L\",\"fb_id\":\"11\",\"twitter_id\":\"22\",\"profile_image\":\"ada.jpg\","
                + "\"user_address\":\"1 Road\",\"user_phone\":\"555\",\"user_zip_code\":\"123\",\"user_gender\":\"female\","
                + "\"user_website\":\"ada.example\",\"user_bio\":\"hi\",\"user_creation_epoch\":1400000000,"
                + "\"num_followers\":3,\"num_following\":4,\"num_posts\":5,\"is_following\":1,\"has_premium_account\":0,"
                + "\"settings\":{\"user_id\":7,\"explicit_content\":0,\"following_posts\":1,\"contest_news\":0,\"trending_videos\":1}}"));
        // The user's toString output is embedded as the post's author, the comment author and the
        // like author, which works only because User.toString produces JSON.
        Post post = new Post(new JSONObject("{\"post_id\":9,\"has_liked\":1,\"num_likes\":1,\"num_comments\":1,"
                + "\"post_title\":\"Look\",\"post_image\":\"p.jpg\",\"post_code\":\"7_1\",\"post_epoch\":1400000001,"
                + "\"user\":" + user + ","
                + "\"comments\":[{\"comment_id\":4,\"post_id\":9,\"comment_text\":\"Nice\",\"comment_epoch\":1400000002,\"user\":" + user + "}],"
                + "\"likes\":[{\"like_id\":5,\"post_id\":9,\"like_epoch\":1400000003,\"user\":" + user + "}],"
                + "\"tags\":[{\"tag_id\":1,\"post_id\":9,\"tag_x\":0.25,\"tag_y\":0.5,\"tag_text\":\"Gucci\",\"brand_id\":3,"
                + "\"clothing_type\":5,\"season_type\":1,\"gender_type\":0},"
                + "{\"tag_id\":2,\"post_id\":9,\"tag_x\":0.75,\"tag_y\":0.125,\"tag_text\":\"Mango\",\"tag_url\":\"https://shop.example\","
                + "\"brand_id\":4,\"clothing_type\":3,\"season_type\":0,\"gender_type\":1}]}"));

        // Rebuilding from the serialized text and comparing strings exposes any field that toJSON
        // drops or writes under another key.
        assertEquals(user.toString(), new User(new JSONObject(user.toString())).toString());
        assertEquals(post.toString(), new Post(new JSONObject(post.toString())).toString());
        assertEquals("hi", post.user.userBio);
        assertEquals(1, post.user.settings.trendingVideos);
        assertEquals("Nice", post.comments.get(0).commentText);
        assertEquals(user.toString(), post.likes.get(0).user.toString());

        // The first tag's codes 5, 1 and 0 must read as shoe, fall/winter and female.
        Tag shoe = post.tags.get(0);
        assertEquals(ClothingType.CLOTHING_TYPE_SHOE, shoe.clothingType);
        assertEquals(SeasonType.SEASON_FALL_WINTER, shoe.seasonType);
        assertEquals(GenderType.GENDER_FEMALE, shoe.genderType);
        // The second tag was read from codes 3, 0 and 1; toJSON must write these enums back as the
        // same codes under the same keys.
        JSONObject tagJson = post.toJSON().getJSONArray("tags").getJSONObject(1);
        assertEquals(ClothingType.CLOTHING_TYPE_DRESS.getType(), tagJson.getInt("clothing_type"));
        assertEquals(SeasonType.SEASON_SPRING_SUMMER.getType(), tagJson.getInt("season_type"));
        assertEquals(GenderType.GENDER_MALE.getType(), tagJson.getInt("gender_type"));
    }

    @Test
    public void missingKeysReadAsDefaults() throws Exception {
        // Only the title and one tag text are present, so every other field must fall back to
        // zero, an empty string or an empty list, and the user and its settings must still exist.
        Post post = new Post(new JSONObject("{\"post_title\":\"Untitled\",\"tags\":[{\"tag_text\":\"Gucci\"}]}"));

        assertEquals(0, post.postId); // FeedDetailActivity: post not found
        assertEquals(0, post.numLikes);
        assertEquals("", post.postImage);
        assertEquals(0, post.user.userId);
        assertEquals("", post.user.username);
        assertEquals(0, post.user.settings.explicitContent);
        assertTrue(post.comments.isEmpty() && post.likes.isEmpty());
        Tag tag = post.tags.get(0);
        // A missing position reads as 0.0, and missing type codes read as the first constant of
        // each enum.
        assertEquals(0.0, tag.tagX, 0);
        assertEquals(ClothingType.values()[0], tag.clothingType);
        assertEquals(SeasonType.values()[0], tag.seasonType);
        assertEquals(GenderType.values()[0], tag.genderType);
    }

    @Test
    public void alertOfATypeThisAppDoesNotKnowReadsAsAComment() throws Exception {
        // Code 2 is treated as one the app does not recognise, and ALERT_COMMENT is expected as
        // the fallback.
        Alert alert = new Alert(new JSONObject("{\"alert_id\":3,\"alert_type\":2}"));

        assertEquals(3, alert.alertId);
        assertEquals(AlertType.ALERT_COMMENT, alert.alertType);
    }

    @Test
    public void userMadeFromNoJsonGoesToJson() throws Exception {
        // A User built from a null JSONObject must still serialize, with -1 as its user_id.
        assertEquals(-1, new User((JSONObject) null).toJSON().getInt("user_id"));
    }

    @Test
    public void aDateFiveMinutesAgoShowsItsAge() {
        // Subtracting 300,000 ms gives an age of five minutes, which is expected as "5m ago".
        assertEquals("5m ago", TimeStringConversion.getTimeString(new Date(System.currentTimeMillis() - 5 * 60 * 1000)));
    }
}
