// Stand-in server for the app's backend (used by the build's tests and the start command):
// the in-memory data and one handler per script (<root>scripts/<name>.php). Replies use the
// keys of the app's models; lists go under "objects"; a failure is error_type + error_message.
//
// Enum ints are the members' positions in the app's models:
//   AlertType:     0 comment, 1 follow
//   FeedQueryType: 0 newest, 1 the users one follows (and one's own), 2 one user's own posts
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every entry point (handle, brandPostCounts, addReport, saveImage, image) is synchronized on the
 * store, so requests run one at a time over plain lists. Users, posts, tags, brands, likes,
 * comments and alerts all take ids from the one counter nextId, so none of them share an id and
 * none is 0; a missing id parameter, which reads as 0, therefore finds nothing.
 */
final class Store {

    static final int ALERT_COMMENT = 0, ALERT_FOLLOW = 1;
    static final int FEED_NEWEST = 0, FEED_FOLLOWING = 1, FEED_USER = 2;

    /** A refused request: its message goes back as error_message. */
    static final class Failure extends RuntimeException {
        /**
         * Thrown inside a handler to refuse the request; changes made earlier in the same call
         * stay, such as ids already taken from nextId or brands made for earlier tags.
         */
        Failure(String message) { super(message); }
    }

    /**
     * Text fields start as empty strings, never null, so the JSON writers use them directly; the
     * four settings start at 1 and created is the construction time in seconds.
     */
    static final class User {
        int id;
        String email = "", username = "", name = "", fbId = "", twitterId = "", profileImage = "";
        String address = "", phone = "", zipCode = "", gender = "", website = "", bio = "";
        String password = "", token = "", tokenType = "";
        long created = now();
        int explicitContent = 1, followingPosts = 1, contestNews = 1, trendingVideos = 1;
        /**
         * The Facebook ids this user last sent with sync-friends, matched against other users'
         * fbId.
         */
        Set<String> facebookFriends = new LinkedHashSet<>();
    }

    static final class Post {
        int id, userId;
        String code, image, title;
        long epoch = now();
        /**
         * Owned by the post: made with it in createPost and gone with it in deletePost.
         */
        List<Tag> tags = new ArrayList<>();
    }

    static final class Tag {
        int id, postId, brandId, clothingType, seasonType, genderType;
        double x, y;
        String text, url;
    }

    record Brand(int id, String text) {}
    record Like(int id, int postId, int userId, long epoch) {}
    record Comment(int id, int postId, int userId, String text, String imageUrl, String code, long epoch) {}
    /**
     * Has no id of its own; startFollowing adds a given follower and followed pair at most once.
     */
    record Follow(int follower, int followed, long epoch) {}
    record Report(String url, Map<String, String> params, long epoch) {}

    /**
     * For a follow alert postId is 0 and targetId the follower's id; for a comment alert they are
     * the post and the comment, which lets deletePost and deleteComment drop it. viewed turns true
     * once fetchAlerts has sent it.
     */
    static final class Alert {
        int id, userId, fromUserId, postId, targetId, type;
        String text, imageUrl;
        long epoch = now();
        boolean viewed;
    }

    private final List<User> users = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Brand> brands = new ArrayList<>();
    private final List<Like> likes = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    /**
     * Holds the trimmed, lowercased form, so an address differing only in case subscribes once.
     */
    private final Set<String> subscribedEmails = new LinkedHashSet<>();
    /**
     * Image bytes by file name, from the images folder at start and from saveImage afterwards.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    private final String fashionFeedUrl;
    private int nextId = 1;

    /**
     * Reads brands.txt before anything else exists, so its brands take ids from 1 in file order;
     * blank lines and lines starting with # are skipped, and a repeated name maps to the brand
     * already made. A missing file or folder stops construction with an IOException.
     */
    Store(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("brands.txt"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) brandFor(line);
        }
        Properties settings = new Properties();
        try (var in = Files.newBufferedReader(dataDir.resolve("server.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        fashionFeedUrl = settings.getProperty("fashion_feed_url", "");
        try (var files = Files.list(dataDir.resolve("images"))) {
            for (Path file : (Iterable<Path>) files::iterator) images.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
    }

    /**
     * Seconds since the Unix epoch; every epoch field of the replies uses this unit.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Runs script {@code name} with the posted parameters and gives the reply object. */
    synchronized Map<String, Object> handle(String name, Map<String, String> p) {
        // Parameters that are absent read as "" or 0 through str and num rather than failing here,
        // and each handler decides what that means. fetch-user-by-name passes requester 0, which
        // no user has, so that reply never carries the email and its is_following is 0.
        switch (name) {
            case "login": return login(p);
            case "login-with-facebook": return loginWithService(p, true);
            case "login-with-twitter": return loginWithService(p, false);
            case "create-user": return createUser(p);
            case "fetch-user": return userJson(user(p, "user_id"), num(p, "requesting_user_id"));
            case "fetch-user-by-name": return userJson(userNamed(str(p, "username")), 0);
            case "edit-user": return editUser(p);
            case "validate-username": return validateUsername(p);
            case "fetch-settings": return settingsJson(user(p, "user_id"));
            case "set-settings": return setSettings(p);
            case "fetch-posts": return fetchPosts(p);
            case "fetch-posts-for-brand": return fetchPostsForBrand(p);
            case "fetch-post": return postJson(post(p, "post_id"), num(p, "user_id"));
            case "create-post": return createPost(p);
            case "delete-post": return deletePost(p);
            case "add-like": return addLike(p);
            case "remove-like": return removeLike(p);
            case "fetch-likes": return fetchLikes(p);
            case "add-comment": return addComment(p);
            case "delete-comment": return deleteComment(p);
            case "fetch-comments": return fetchComments(p);
            case "start-following": return startFollowing(p);
            case "stop-following": return stopFollowing(p);
            // Both follow lists are paged ten at a time, with requesting_user_id deciding email
            // and is_following in each entry.
            case "fetch-users-followed-by-user": return usersPage(followedBy(user(p, "user_id").id), p, num(p, "requesting_user_id"));
            case "fetch-users-following-user": return usersPage(followersOf(user(p, "user_id").id), p, num(p, "requesting_user_id"));
            case "fetch-user-contacts": return fetchUserContacts(p);
            case "fetch-user-facebook-friends": return fetchFacebookFriends(p);
            case "sync-friends": return syncFriends(p);
            case "search-users": return searchUsers(p);
            case "search-matching-users": return searchMatchingUsers(p);
            case "search-brands": return searchBrands(p);
            case "fetch-general-info": return fetchGeneralInfo();
            case "fetch-alerts": return fetchAlerts(p);
            case "delete-alert": return deleteAlert(p);
            case "fetch-badge": return fetchBadge(p);
            case "save-notification-token": return saveNotificationToken(p);
            case "subscribe-email": return subscribeEmail(p);
            default: throw new Failure("Unknown script " + name);
        }
    }

    /* ---------- users, sign-in ---------- */

    private Map<String, Object> login(Map<String, String> p) {
        // The lookup ignores case. The empty-email test is needed because service sign-in can
        // create users whose email is "", which an empty email would otherwise match.
        User u = find(users, x -> x.email.equalsIgnoreCase(str(p, "email")));
        if (u == null || str(p, "email").isEmpty()) throw new Failure("No account with this email");
        if (!u.password.equals(str(p, "password"))) throw new Failure("Wrong password");
        return userJson(u, u.id);
    }

    /** Facebook (fb_id, name, gender, email) or Twitter (twitter_id, profile_image) sign-in. */
    private Map<String, Object> loginWithService(Map<String, String> p, boolean facebook) {
        // Looks the account up by the service's id first and then by email, so signing in with a
        // service whose email matches an existing account links the service to that account; a
        // user is made only when both fail. Name, gender and profile image are set only on a new
        // user, and the id stored below replaces any different id already linked.
        String serviceId = str(p, facebook ? "fb_id" : "twitter_id");
        if (serviceId.isEmpty()) throw new Failure("Missing " + (facebook ? "Facebook" : "Twitter") + " id");
        User u = find(users, x -> serviceId.equals(facebook ? x.fbId : x.twitterId));
        String email = str(p, "email");
        if (u == null && !email.isEmpty()) u = find(users, x -> x.email.equalsIgnoreCase(email));
        if (u == null) {
            u = newUser(freeUsername(str(p, "username"), serviceId), email);
            u.name = str(p, "name");
            u.gender = str(p, "gender");
            u.profileImage = str(p, "profile_image");
        }
        if (facebook) u.fbId = serviceId; else u.twitterId = serviceId;
        return userJson(u, u.id);
    }

    private Map<String, Object> createUser(Map<String, String> p) {
        String username = str(p, "username"), email = str(p, "email");
        if (username.isEmpty() || email.isEmpty() || str(p, "password").isEmpty())
            throw new Failure("Username, email and password are required");
        checkUsernameFree(username, 0);
        checkEmailFree(email, 0);
        User u = newUser(username, email);
        u.password = str(p, "password");
        u.profileImage = str(p, "profile_image");
        return userJson(u, u.id);
    }

    private User newUser(String username, String email) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.email = email;
        users.add(u);
        return u;
    }

    /**
     * Uses the wanted name, or "user" plus the service id when none is sent, and appends 2, 3 and
     * so on until no user has it ignoring case: with service id 42 and user42 taken, the result is
     * user422.
     */
    private String freeUsername(String wanted, String serviceId) {
        String base = wanted.isEmpty() ? "user" + serviceId : wanted;
        String name = base;
        for (int i = 2; userNamedOrNull(name) != null; i++) name = base + i;
        return name;
    }

    /**
     * Case-insensitive; ownerId exempts that user's own current name, and 0 exempts nobody because
     * no user has id 0.
     */
    private void checkUsernameFree(String username, int ownerId) {
        User other = userNamedOrNull(username);
        if (other != null && other.id != ownerId) throw new Failure("The username " + username + " is already taken");
    }

    private void checkEmailFree(String email, int ownerId) {
        User other = find(users, x -> x.email.equalsIgnoreCase(email));
        if (other != null && other.id != ownerId) throw new Failure("The email " + email + " is already in use");
    }

    /**
     * Changes only the fields whose keys are present, so an empty value clears a field while an
     * absent key keeps it. The username may not be empty and must be free; an empty email is
     * accepted and clears the address without a uniqueness check.
     */
    private Map<String, Object> editUser(Map<String, String> p) {
        User u = user(p, "user_id");
        if (p.containsKey("username")) {
            if (str(p, "username").isEmpty()) throw new Failure("The username cannot be empty");
            checkUsernameFree(str(p, "username"), u.id);
            u.username = str(p, "username");
        }
        if (p.containsKey("email")) {
            if (!str(p, "email").isEmpty()) checkEmailFree(str(p, "email"), u.id);
            u.email = str(p, "email");
        }
        if (p.containsKey("profile_image")) u.profileImage = str(p, "profile_image");
        if (p.containsKey("name")) u.name = str(p, "name");
        if (p.containsKey("user_address")) u.address = str(p, "user_address");
        if (p.containsKey("user_website")) u.website = str(p, "user_website");
        if (p.containsKey("user_phone")) u.phone = str(p, "user_phone");
        if (p.containsKey("user_bio")) u.bio = str(p, "user_bio");
        if (p.containsKey("user_gender")) u.gender = str(p, "user_gender");
        return userJson(u, u.id);
    }

    /**
     * user_id lets a user's own current name count as available; without it the id is 0 and any
     * existing name, in any case, is refused.
     */
    private Map<String, Object> validateUsername(Map<String, String> p) {
        String username = str(p, "username");
        if (username.isEmpty()) throw new Failure("The username cannot be empty");
        checkUsernameFree(username, num(p, "user_id"));
        return Json.obj("success_message", "The username " + username + " is available");
    }

    /**
     * A setting that is missing or not an integer keeps its current value through the fallback of
     * num; any integer is stored as sent.
     */
    private Map<String, Object> setSettings(Map<String, String> p) {
        User u = user(p, "user_id");
        u.explicitContent = num(p, "explicit_content", u.explicitContent);
        u.followingPosts = num(p, "following_posts", u.followingPosts);
        u.contestNews = num(p, "contest_news", u.contestNews);
        u.trendingVideos = num(p, "trending_videos", u.trendingVideos);
        return settingsJson(u);
    }

    private Map<String, Object> saveNotificationToken(Map<String, String> p) {
        User u = user(p, "user_id");
        u.token = str(p, "token");
        u.tokenType = str(p, "tokenType");
        return Json.obj("success_message", "Notification token saved", "user_id", u.id);
    }

    private Map<String, Object> subscribeEmail(Map<String, String> p) {
        String email = str(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure("Please enter a valid email address");
        boolean added = subscribedEmails.add(email.toLowerCase());
        return Json.obj("success_message", added ? "Thank you for subscribing" : "This email is already subscribed");
    }

    /* ---------- follows, user lists ---------- */

    private Map<String, Object> startFollowing(Map<String, String> p) {
        // The identity test works because user() returns the stored object, so one id gives one
        // User. A repeated follow changes nothing and sends no second alert; the alert carries
        // post 0 and the follower's id as target.
        User me = user(p, "user_id"), other = user(p, "other_user_id");
        if (me == other) throw new Failure("You cannot follow yourself");
        if (!isFollowing(me.id, other.id)) {
            follows.add(new Follow(me.id, other.id, now()));
            addAlert(other.id, me, ALERT_FOLLOW, 0, me.id, me.username + " started following you.", me.profileImage);
        }
        return Json.obj("success_message", "Following " + other.username);
    }

    /**
     * Succeeds even when there was no such follow.
     */
    private Map<String, Object> stopFollowing(Map<String, String> p) {
        User me = user(p, "user_id"), other = user(p, "other_user_id");
        follows.removeIf(f -> f.follower() == me.id && f.followed() == other.id);
        return Json.obj("success_message", "Stopped following " + other.username);
    }

    private boolean isFollowing(int follower, int followed) {
        return follows.stream().anyMatch(f -> f.follower() == follower && f.followed() == followed);
    }

    /** Users {@code userId} follows, latest first. */
    private List<User> followedBy(int userId) {
        // follows is appended in time order, so the reversed copy puts the latest first; userById
        // finds every id here because users are never removed.
        return reversed(follows).stream().filter(f -> f.follower() == userId)
                .map(f -> userById(f.followed())).collect(Collectors.toList());
    }

    /** Users following {@code userId}, latest first. */
    private List<User> followersOf(int userId) {
        return reversed(follows).stream().filter(f -> f.followed() == userId)
                .map(f -> userById(f.follower())).collect(Collectors.toList());
    }

    /** A user's contacts on the app: the users they follow or who follow them, by username. */
    private Map<String, Object> fetchUserContacts(Map<String, String> p) {
        // A user both followed and following appears once, as the set holds the same stored
        // objects. The list is sorted by username ignoring case and paged with the user as
        // requester; users cannot follow themselves, so no contact's email is sent.
        User u = user(p, "user_id");
        Set<User> contacts = new LinkedHashSet<>(followedBy(u.id));
        contacts.addAll(followersOf(u.id));
        List<User> list = new ArrayList<>(contacts);
        list.sort(Comparator.comparing(x -> x.username.toLowerCase()));
        return usersPage(list, p, u.id);
    }

    private Map<String, Object> syncFriends(Map<String, String> p) {
        User u = user(p, "user_id");
        // The app sends ArrayList.toString(): "[id1, id2, ...]"
        String list = str(p, "facebook_friends").replace("[", "").replace("]", "");
        // The new list replaces the earlier one. For "[10, 20]" the brackets are dropped, the
        // split gives "10" and " 20", and trimming stores 10 and 20; empty pieces are skipped, so
        // users without a Facebook id are never counted below.
        u.facebookFriends.clear();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) u.facebookFriends.add(id.trim());
        }
        long onApp = users.stream().filter(x -> u.facebookFriends.contains(x.fbId)).count();
        return Json.obj("success_message", "Synced " + u.facebookFriends.size() + " friends", "num_friends_on_app", onApp);
    }

    private Map<String, Object> fetchFacebookFriends(Map<String, String> p) {
        User u = user(p, "user_id");
        // Users without a Facebook id are left out first; the rest are kept when their fbId was in
        // the synced list.
        List<User> friends = users.stream().filter(x -> !x.fbId.isEmpty() && u.facebookFriends.contains(x.fbId))
                .sorted(Comparator.comparing(x -> x.username.toLowerCase())).collect(Collectors.toList());
        return usersPage(friends, p, u.id);
    }

    private Map<String, Object> searchUsers(Map<String, String> p) {
        // Case-insensitive substring search over username and name; an empty text matches every
        // user.
        String text = str(p, "search_text").trim().toLowerCase();
        List<User> found = users.stream()
                .filter(x -> x.username.toLowerCase().contains(text) || x.name.toLowerCase().contains(text))
                .sorted(Comparator.comparing(x -> x.username.toLowerCase())).collect(Collectors.toList());
        return usersPage(found, p, num(p, "user_id"));
    }

    /** Usernames starting with the text (the @name suggestions of the comment screen). */
    private Map<String, Object> searchMatchingUsers(Map<String, String> p) {
        // Unlike searchUsers, every match comes back at once, without paging.
        String text = str(p, "search_text").trim().toLowerCase();
        int requester = num(p, "user_id");
        return objects(users.stream().filter(x -> x.username.toLowerCase().startsWith(text))
                .sorted(Comparator.comparing(x -> x.username.toLowerCase()))
                .map(x -> userJson(x, requester)).collect(Collectors.toList()));
    }

    /**
     * Ten users per page; page is 0-based and a missing one reads as 0.
     */
    private Map<String, Object> usersPage(List<User> list, Map<String, String> p, int requester) {
        return objects(page(list, num(p, "page"), 10).stream().map(u -> userJson(u, requester)).collect(Collectors.toList()));
    }

    /* ---------- posts ---------- */

    private Map<String, Object> createPost(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = new Post();
        post.id = nextId++;
        post.userId = u.id;
        post.code = str(p, "post_code");
        post.image = str(p, "post_image");
        post.title = str(p, "post_title");
        // An absent or empty tags_json counts as []. Each tag field may be a JSON number or
        // numeric text, since dbl reads both; the three types are cut to int, so 2.7 gives 2.
        Object tags;
        try {
            tags = Json.parse(str(p, "tags_json").isEmpty() ? "[]" : str(p, "tags_json"));
        } catch (IllegalArgumentException e) {
            throw new Failure("The tags are not valid JSON");
        }
        // Anything but an array, or any array item that is not an object, fails the whole request.
        if (!(tags instanceof List<?> tagList)) throw new Failure("The tags must be a JSON array");
        for (Object o : tagList) {
            if (!(o instanceof Map<?, ?> t)) throw new Failure("Each tag must be a JSON object");
            Tag tag = new Tag();
            tag.id = nextId++;
            tag.postId = post.id;
            tag.x = dbl(t.get("tag_x"));
            tag.y = dbl(t.get("tag_y"));
            tag.text = t.get("tag_text") == null ? "" : t.get("tag_text").toString().trim();
            tag.url = t.get("tag_url") == null ? "" : t.get("tag_url").toString();
            tag.clothingType = (int) dbl(t.get("clothing_type"));
            tag.seasonType = (int) dbl(t.get("season_type"));
            tag.genderType = (int) dbl(t.get("gender_type"));
            // A tag's brand is the brand of its text; a new text is a new brand.
            Brand byId = find(brands, b -> b.id() == (int) dbl(t.get("brand_id")));
            tag.brandId = !tag.text.isEmpty() ? brandFor(tag.text).id() : byId != null ? byId.id() : 0;
            if (tag.text.isEmpty() && byId != null) tag.text = byId.text();
            post.tags.add(tag);
        }
        posts.add(post);
        return postJson(post, u.id);
    }

    /**
     * Only the author may delete. Likes, comments and comment alerts go with the post; follow
     * alerts carry post 0 and stay.
     */
    private Map<String, Object> deletePost(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = post(p, "post_id");
        if (post.userId != u.id) throw new Failure("Only the author can delete this post");
        posts.remove(post);
        likes.removeIf(l -> l.postId() == post.id);
        comments.removeIf(c -> c.postId() == post.id);
        alerts.removeIf(a -> a.postId == post.id);
        return Json.obj("success_message", "Post deleted");
    }

    private Map<String, Object> fetchPosts(Map<String, String> p) {
        int userId = num(p, "user_id"), type = num(p, "query_type");
        Predicate<Post> which;
        // user_id picks whose feed this is, while requesting_user_id decides has_liked and email
        // in the reply. The following feed also holds the user's own posts; newest first, twelve
        // per page.
        if (type == FEED_NEWEST) which = x -> true;
        else if (type == FEED_FOLLOWING) which = x -> x.userId == userId || isFollowing(userId, x.userId);
        else if (type == FEED_USER) which = x -> x.userId == userId;
        else throw new Failure("Unknown query type " + type);
        List<Post> list = reversed(posts).stream().filter(which).collect(Collectors.toList());
        return postsPage(list, num(p, "page"), 12, num(p, "requesting_user_id"));
    }

    private Map<String, Object> fetchPostsForBrand(Map<String, String> p) {
        int brandId = num(p, "brand_id");
        String text = str(p, "tag_text").trim();
        int clothing = num(p, "clothing_type"), gender = num(p, "gender_type"), season = num(p, "season_type");
        // A post matches when any one of its tags has the brand id or the same text ignoring case,
        // together with all three types asked; pages hold 300 posts.
        List<Post> list = reversed(posts).stream().filter(x -> x.tags.stream().anyMatch(t ->
                        (t.brandId == brandId || t.text.equalsIgnoreCase(text))
                        && t.clothingType == clothing && t.genderType == gender && t.seasonType == season))
                .collect(Collectors.toList());
        return postsPage(list, num(p, "page"), 300, num(p, "requesting_user_id"));
    }

    private Map<String, Object> postsPage(List<Post> list, int page, int size, int requester) {
        return objects(page(list, page, size).stream().map(x -> postJson(x, requester)).collect(Collectors.toList()));
    }

    /* ---------- likes, comments ---------- */

    private Map<String, Object> addLike(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = post(p, "post_id");
        // Liking twice keeps one like; num_likes is counted after the change.
        if (!hasLiked(u.id, post.id)) likes.add(new Like(nextId++, post.id, u.id, now()));
        return Json.obj("success_message", "Liked", "num_likes", likesOf(post.id).size());
    }

    private Map<String, Object> removeLike(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = post(p, "post_id");
        likes.removeIf(l -> l.postId() == post.id && l.userId() == u.id);
        return Json.obj("success_message", "Like removed", "num_likes", likesOf(post.id).size());
    }

    private boolean hasLiked(int userId, int postId) {
        return likes.stream().anyMatch(l -> l.postId() == postId && l.userId() == userId);
    }

    /** Likes of a post, latest first. */
    private List<Like> likesOf(int postId) {
        return reversed(likes).stream().filter(l -> l.postId() == postId).collect(Collectors.toList());
    }

    private Map<String, Object> fetchLikes(Map<String, String> p) {
        Post post = post(p, "post_id");
        int requester = num(p, "requesting_user_id"), page = num(p, "page");
        List<Like> all = likesOf(post.id);
        // has_more tells whether a later page exists: with 25 likes, page 1 gives 20, below 25, so
        // 1, and page 2 gives 30, so 0. Every item of a page carries the same flag.
        int hasMore = (page + 1) * 10 < all.size() ? 1 : 0;
        return objects(page(all, page, 10).stream().map(l -> likeJson(l, hasMore, requester)).collect(Collectors.toList()));
    }

    private Map<String, Object> addComment(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = post(p, "post_id");
        String text = str(p, "comment_text"), image = str(p, "comment_image_url");
        // A comment needs non-blank text or an image URL. The alert goes only to a post author who
        // is not the commenter and points at the comment id, which deleteComment uses to remove
        // it.
        if (text.trim().isEmpty() && image.isEmpty()) throw new Failure("The comment is empty");
        Comment c = new Comment(nextId++, post.id, u.id, text, image, str(p, "comment_code"), now());
        comments.add(c);
        if (post.userId != u.id) {
            addAlert(post.userId, u, ALERT_COMMENT, post.id, c.id(), u.username + " commented on your post: " + text, post.image);
        }
        return commentJson(c, 0, u.id);
    }

    private Map<String, Object> deleteComment(Map<String, String> p) {
        User u = user(p, "user_id");
        int id = num(p, "comment_id");
        String code = str(p, "comment_code");
        // Looks up by id first and then by the client's comment_code, so a comment can be deleted
        // before the client knows its id; a missing comment_id reads as 0 and finds nothing. The
        // comment's author or the post's author may delete it.
        Comment c = find(comments, x -> x.id() == id);
        if (c == null && !code.isEmpty()) c = find(comments, x -> x.code().equals(code));
        if (c == null) throw new Failure("Comment not found");
        Post post = postById(c.postId());
        if (c.userId() != u.id && (post == null || post.userId != u.id))
            throw new Failure("Only the author of the comment or of the post can delete it");
        comments.remove(c);
        // Copied to a local because c is assigned twice above, and the lambda below needs an
        // effectively final variable.
        int commentId = c.id();
        alerts.removeIf(a -> a.type == ALERT_COMMENT && a.targetId == commentId);
        return Json.obj("success_message", "Comment deleted");
    }

    /** Comments of a post, latest first. */
    private List<Comment> commentsOf(int postId) {
        return reversed(comments).stream().filter(c -> c.postId() == postId).collect(Collectors.toList());
    }

    private Map<String, Object> fetchComments(Map<String, String> p) {
        Post post = post(p, "post_id");
        int requester = num(p, "user_id"), page = num(p, "page");
        List<Comment> all = commentsOf(post.id);
        int hasMore = (page + 1) * 10 < all.size() ? 1 : 0;
        return objects(page(all, page, 10).stream().map(c -> commentJson(c, hasMore, requester)).collect(Collectors.toList()));
    }

    /* ---------- brands, general info ---------- */

    /** The brand with this exact text, made if there is none. */
    private Brand brandFor(String text) {
        // Exact, case-sensitive match; a new brand takes the next id and goes at the end, so
        // fetchGeneralInfo lists brands in creation order.
        Brand b = find(brands, x -> x.text().equals(text));
        if (b == null) {
            b = new Brand(nextId++, text);
            brands.add(b);
        }
        return b;
    }

    /** Brands whose text holds the search text and that have posts of the clothing, gender and season asked. */
    private Map<String, Object> searchBrands(Map<String, String> p) {
        String text = str(p, "search_text").trim().toLowerCase();
        int clothing = num(p, "clothing_type"), gender = num(p, "gender_type"), season = num(p, "season_type");
        int requester = num(p, "user_id");
        List<Map<String, Object>> found = new ArrayList<>();
        // Brands are taken in order of text ignoring case; a brand is kept only when at least one
        // post has a tag of its id with all three types asked, and it carries up to three of the
        // latest such posts. Paging, seven per page, runs over kept brands only, and unlike
        // fetchPostsForBrand no match by tag text is made.
        for (Brand b : brands.stream().sorted(Comparator.comparing(x -> x.text().toLowerCase())).collect(Collectors.toList())) {
            if (!b.text().toLowerCase().contains(text)) continue;
            List<Object> brandPosts = reversed(posts).stream().filter(x -> x.tags.stream().anyMatch(t -> t.brandId == b.id()
                            && t.clothingType == clothing && t.genderType == gender && t.seasonType == season))
                    .limit(3).map(x -> postJson(x, requester)).collect(Collectors.toList());
            if (!brandPosts.isEmpty()) found.add(Json.obj("brand_id", b.id(), "brand_text", b.text(), "brand_posts", brandPosts));
        }
        return objects(page(found, num(p, "page"), 7));
    }

    private Map<String, Object> fetchGeneralInfo() {
        // brand_posts is always an empty list in this reply.
        List<Object> list = brands.stream().map(b -> Json.obj("brand_id", b.id(), "brand_text", b.text(), "brand_posts", List.of()))
                .collect(Collectors.toList());
        return Json.obj("brands", list, "fashion_feed_url", fashionFeedUrl);
    }

    /** Brand names with the number of posts tagged with each (the fashion guide page). */
    synchronized Map<String, Long> brandPostCounts() {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Brand b : brands) {
            // A post counts once per brand however many of its tags name it; brands without posts
            // are listed with 0.
            counts.put(b.text(), posts.stream().filter(x -> x.tags.stream().anyMatch(t -> t.brandId == b.id())).count());
        }
        return counts;
    }

    /* ---------- alerts ---------- */

    private void addAlert(int forUser, User from, int type, int postId, int targetId, String text, String imageUrl) {
        Alert a = new Alert();
        a.id = nextId++;
        a.userId = forUser;
        a.fromUserId = from.id;
        a.type = type;
        a.postId = postId;
        a.targetId = targetId;
        a.text = text;
        a.imageUrl = imageUrl;
        alerts.add(a);
    }

    /** A page of the user's alerts, latest first; those sent are then marked seen. */
    private Map<String, Object> fetchAlerts(Map<String, String> p) {
        User u = user(p, "user_id");
        // Each alert is written with its old viewed value and then marked seen, so the first fetch
        // shows 0 and a later one 1. Only alerts on the requested page change, so fetchBadge still
        // counts unseen alerts on other pages.
        List<Alert> list = page(reversed(alerts).stream().filter(a -> a.userId == u.id).collect(Collectors.toList()), num(p, "page"), 10);
        List<Object> json = new ArrayList<>();
        for (Alert a : list) {
            json.add(Json.obj("alert_id", a.id, "post_id", a.postId, "target_id", a.targetId, "deleted", false,
                    "viewed", a.viewed ? 1 : 0, "alert_epoch", a.epoch, "alert_type", a.type, "alert_text", a.text,
                    "alert_image_url", a.imageUrl, "user", userJson(userById(a.fromUserId), u.id)));
            a.viewed = true;
        }
        return objects(json);
    }

    private Map<String, Object> deleteAlert(Map<String, String> p) {
        User u = user(p, "user_id");
        int id = num(p, "alert_id");
        // The userId test lets a user delete only their own alerts; any other id, or one already
        // gone, is refused.
        if (!alerts.removeIf(a -> a.id == id && a.userId == u.id)) throw new Failure("Alert not found");
        return Json.obj("success_message", "Alert deleted");
    }

    private Map<String, Object> fetchBadge(Map<String, String> p) {
        User u = user(p, "user_id");
        // Counts the user's alerts that fetchAlerts has not yet sent.
        return Json.obj("user_id", u.id, "num_badges", alerts.stream().filter(a -> a.userId == u.id && !a.viewed).count());
    }

    /* ---------- reports, images (called by StubServer) ---------- */

    synchronized void addReport(String url, Map<String, String> params) {
        reports.add(new Report(url, params, now()));
        System.out.println("StubServer report " + url + " " + params);
    }

    /** Keeps an uploaded image under a name no other image has; gives that name. */
    synchronized String saveImage(String wantedName, byte[] bytes) {
        // Keeps the part after the last slash and turns every character other than letters,
        // digits, dot, underscore and hyphen into _, so "a/b c.jpg" becomes b_c.jpg; an empty
        // result becomes image.jpg. A taken name gets a number in front: 2_b_c.jpg, then
        // 3_b_c.jpg.
        String name = wantedName.substring(wantedName.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) name = "image.jpg";
        String unique = name;
        for (int i = 2; images.containsKey(unique); i++) unique = i + "_" + name;
        images.put(unique, bytes);
        return unique;
    }

    synchronized byte[] image(String name) {
        // null for a name that was never stored.
        return images.get(name);
    }

    /* ---------- JSON of the models ---------- */

    private Map<String, Object> userJson(User u, int requester) {
        // Email is sent only when the user is the requester. The three counts are found by
        // scanning follows and posts on every call, is_following is seen from the requester's
        // side, and has_premium_account is always 0.
        return Json.obj("user_id", u.id, "email", u.id == requester ? u.email : "", "username", u.username,
                "name", u.name, "fb_id", u.fbId, "twitter_id", u.twitterId, "profile_image", u.profileImage,
                "user_address", u.address, "user_phone", u.phone, "user_zip_code", u.zipCode,
                "user_gender", u.gender, "user_website", u.website, "user_bio", u.bio,
                "user_creation_epoch", u.created,
                "num_followers", follows.stream().filter(f -> f.followed() == u.id).count(),
                "num_following", follows.stream().filter(f -> f.follower() == u.id).count(),
                "num_posts", posts.stream().filter(x -> x.userId == u.id).count(),
                "is_following", isFollowing(requester, u.id) ? 1 : 0,
                "has_premium_account", 0,
                "settings", settingsJson(u));
    }

    private Map<String, Object> settingsJson(User u) {
        return Json.obj("user_id", u.id, "explicit_content", u.explicitContent, "following_posts", u.followingPosts,
                "contest_news", u.contestNews, "trending_videos", u.trendingVideos);
    }

    /** A post with its tags, its latest likes (up to 10) and its two latest comments. */
    private Map<String, Object> postJson(Post post, int requester) {
        // Likes and comments are latest first: up to ten likes, flagged has_more when there are
        // over ten, and the two newest comments, flagged when there are more than two, so with
        // three comments both sent ones carry has_more 1.
        List<Like> postLikes = likesOf(post.id);
        List<Comment> postComments = commentsOf(post.id);
        List<Object> tags = post.tags.stream().map(t -> Json.obj("tag_id", t.id, "post_id", t.postId, "tag_x", t.x,
                "tag_y", t.y, "tag_text", t.text, "tag_url", t.url, "brand_id", t.brandId, "clothing_type", t.clothingType,
                "season_type", t.seasonType, "gender_type", t.genderType)).collect(Collectors.toList());
        return Json.obj("post_id", post.id, "post_title", post.title, "post_epoch", post.epoch, "post_image", post.image,
                "post_code", post.code, "has_liked", hasLiked(requester, post.id) ? 1 : 0,
                "num_likes", postLikes.size(), "num_comments", postComments.size(),
                "user", userJson(userById(post.userId), requester), "tags", tags,
                "likes", page(postLikes, 0, 10).stream().map(l -> likeJson(l, postLikes.size() > 10 ? 1 : 0, requester)).collect(Collectors.toList()),
                "comments", page(postComments, 0, 2).stream().map(c -> commentJson(c, postComments.size() > 2 ? 1 : 0, requester)).collect(Collectors.toList()));
    }

    private Map<String, Object> likeJson(Like l, int hasMore, int requester) {
        return Json.obj("like_id", l.id(), "post_id", l.postId(), "has_more", hasMore, "like_epoch", l.epoch(),
                "user", userJson(userById(l.userId()), requester));
    }

    private Map<String, Object> commentJson(Comment c, int hasMore, int requester) {
        return Json.obj("comment_id", c.id(), "post_id", c.postId(), "comment_text", c.text(),
                "comment_image_url", c.imageUrl(), "comment_epoch", c.epoch(), "comment_code", c.code(),
                "has_more", hasMore, "user", userJson(userById(c.userId()), requester));
    }

    private static Map<String, Object> objects(List<?> list) {
        return Json.obj("objects", list);
    }

    /* ---------- lookups and parameters ---------- */

    private User user(Map<String, String> p, String key) {
        // A missing or non-numeric id reads as 0, which no user has, so it fails as User not
        // found.
        int id = num(p, key);
        User u = userById(id);
        if (u == null) throw new Failure("User not found");
        return u;
    }

    private User userById(int id) {
        return find(users, u -> u.id == id);
    }

    private User userNamedOrNull(String username) {
        return find(users, u -> u.username.equalsIgnoreCase(username));
    }

    private User userNamed(String username) {
        User u = userNamedOrNull(username);
        if (u == null) throw new Failure("No user named " + username);
        return u;
    }

    private Post post(Map<String, String> p, String key) {
        Post post = postById(num(p, key));
        if (post == null) throw new Failure("Post not found");
        return post;
    }

    private Post postById(int id) {
        return find(posts, x -> x.id == id);
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        // First match in list order, or null when none matches.
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    private static <T> List<T> reversed(List<T> list) {
        // Works on a copy so the stored list keeps its order; as the lists are appended in
        // creation order, the copy runs latest first.
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        // A negative page counts as 0. With 25 items and size 10, page 2 starts at 20 and gives 5
        // items, and page 3 starts at 30 and gives an empty list. The result is a copy, not a view
        // of the list.
        int from = Math.max(page, 0) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String key) {
        return num(p, key, 0);
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            // Trims first, so " 3" gives 3; text that is not a whole number, such as 1.5, gives
            // the fallback.
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(Object o) {
        // A Number gives its value and anything else the parse of its text, such as "0.5"; null or
        // text that is not a number gives 0.
        if (o instanceof Number n) return n.doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
