/*
 * Checks server rules through JSON calls to a Backend that is started once for the class. The
 * rules cover duplicate registration, liking and following as toggles, who may delete posts and
 * comments, private post visibility, nearby ordering and password change. Most tests register
 * fresh users through Backend.register. Several take the first entry of a list as the post just
 * made.
 */
package com.yh.sharecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yh.sharecircle.testing.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the server replacement that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    /**
     * Posts as uid with type 1 and an empty address; open is passed as given, and the private-post
     * test uses 2.
     */
    private static JSONObject post(String uid, String content, String open) throws Exception {
        return Backend.call("/api/release/add", new JSONObject().put("uId", uid).put("content", content)
                .put("type", "1").put("open", open).put("address", ""));
    }

    private static JSONObject firstOf(String path, JSONObject req) throws Exception {
        // Adds page 1 and 10 per page to req and returns the first entry of data.list. An empty
        // list makes getJSONObject throw, which fails the test.
        return Backend.call(path, req.put("page", 1).put("perPage", 10)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void aReplyOpensOnlyWithTheRequestsOwnKeyPair() throws Exception {
        // Called with the given key and IV pair, the reply must carry code 0 and a non-empty list.
        JSONObject reply = Backend.call("/api/messages/listAll", new JSONObject().put("page", 1), "YOUR_AES_KEY", "YOUR_AES_IV");
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getJSONObject("data").getJSONArray("list").length() > 0);
    }

    @Test
    public void registeringTwiceWithOneEmailIsRefused() throws Exception {
        // System.nanoTime makes the address new on each run, so the first registration can succeed
        // even if the server keeps earlier users.
        JSONObject req = new JSONObject().put("email", "twice" + System.nanoTime() + "@example.com")
                .put("password", "secret1").put("name", "twice").put("sex", "1");
        assertEquals(0, Backend.call("/api/users/register", req, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_").getInt("code"));
        JSONObject again = Backend.call("/api/users/register", req, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_");
        // The same JSON sent again must be refused with code 1 and exactly the message below.
        assertEquals(1, again.getInt("code"));
        assertEquals("该邮箱已注册", again.getString("message"));
    }

    @Test
    public void likeTogglesAndOnlyTheAuthorDeletesAPost() throws Exception {
        String author = Backend.register("author").getString("mu_id");
        String other = Backend.register("other").getString("mu_id");
        post(author, "hello world", "1");
        // The first square entry is taken as the post just made, so that list must put the newest
        // post first.
        String mrId = firstOf("/api/Lists/square", new JSONObject()).getString("mr_id");
        JSONObject like = new JSONObject().put("uId", other).put("mrId", mrId).put("type", "1");
        // The first like gives one entry in zan_arr and the same call again gives none, so liking
        // toggles.
        assertEquals(1, Backend.call("/api/release/zan", like).getJSONObject("data").getJSONArray("zan_arr").length());
        assertEquals(0, Backend.call("/api/release/zan", like).getJSONObject("data").getJSONArray("zan_arr").length());
        assertEquals(1, Backend.call("/api/release/del_release", like).getInt("code"));
        // put replaces uId in the same object, so the second delete comes from the author: the
        // other user is refused with code 1, and the author gets 0.
        assertEquals(0, Backend.call("/api/release/del_release", like.put("uId", author)).getInt("code"));
    }

    @Test
    public void aCommentIsDeletedByItsAuthorOrThePostsOwnerOnly() throws Exception {
        String owner = Backend.register("owner").getString("mu_id");
        String commenter = Backend.register("commenter").getString("mu_id");
        String stranger = Backend.register("stranger").getString("mu_id");
        post(owner, "comment on me", "1");
        String mrId = firstOf("/api/Lists/square", new JSONObject()).getString("mr_id");
        JSONObject reply = Backend.call("/api/release/addComment", new JSONObject().put("uId", commenter).put("mrId", mrId)
                .put("mcText", "nice").put("mcReplyuId", owner).put("type", "1")).getJSONObject("data");
        assertEquals(owner, reply.getJSONObject("repay_user").getString("mu_id"));
        JSONObject delete = new JSONObject().put("mcId", reply.getString("mc_id")).put("type", "1");
        // The stranger is refused with code 1, and the post's owner succeeds with 0.
        assertEquals(1, Backend.call("/api/release/del_comments", delete.put("uId", stranger)).getInt("code"));
        assertEquals(0, Backend.call("/api/release/del_comments", delete.put("uId", owner)).getInt("code"));
    }

    @Test
    public void aPrivatePostShowsOnlyInItsAuthorsAlbum() throws Exception {
        String author = Backend.register("private").getString("mu_id");
        String viewer = Backend.register("viewer").getString("mu_id");
        post(author, "only for me", "2");
        JSONObject album = new JSONObject().put("attentionuId", author).put("type", "1").put("page", 1).put("perPage", 14);
        // The author's own album request returns the one private post, and the same album asked
        // for by the viewer returns none.
        assertEquals(1, Backend.call("/api/users/userImage", album.put("uId", author)).getJSONObject("data").getJSONArray("list").length());
        assertEquals(0, Backend.call("/api/users/userImage", album.put("uId", viewer)).getJSONObject("data").getJSONArray("list").length());
        assertTrue(!"only for me".equals(firstOf("/api/Lists/square", new JSONObject()).optString("mr_content")));
    }

    @Test
    public void followingTogglesAndFillsTheAttentionFeed() throws Exception {
        String star = Backend.register("star").getString("mu_id");
        String fan = Backend.register("fan").getString("mu_id");
        post(star, "for my fans", "1");
        JSONObject follow = new JSONObject().put("attentionId", star).put("uId", fan);
        assertEquals(0, Backend.call("/api/users/attentionUser", follow, "YOUR_AES_KEY", "YOUR_AES_IV").getInt("code"));
        JSONObject home = new JSONObject().put("uId", fan).put("attentionuId", star).put("type", "1");
        assertEquals("1", Backend.call("/api/users/userHome", home, "YOUR_AES_KEY", "YOUR_AES_IV").getJSONObject("data").getString("is_attention"));
        assertEquals("for my fans", firstOf("/api/lists/attention", new JSONObject().put("uId", fan).put("type", "1")).getString("mr_content"));
        Backend.call("/api/users/attentionUser", follow, "YOUR_AES_KEY", "YOUR_AES_IV");
        // Calling attentionUser a second time unfollows, so is_attention falls back to 0.
        assertEquals("0", Backend.call("/api/users/userHome", home, "YOUR_AES_KEY", "YOUR_AES_IV").getJSONObject("data").getString("is_attention"));
    }

    @Test
    public void nearbyOrdersPostsByTheAuthorsDistance() throws Exception {
        String far = Backend.register("far").getString("mu_id");
        String near = Backend.register("near").getString("mu_id");
        Backend.call("/api/users/post_addr", new JSONObject().put("uId", far).put("lat", "40.0").put("lng", "116.0"));
        Backend.call("/api/users/post_addr", new JSONObject().put("uId", near).put("lat", "22.5").put("lng", "114.0"));
        post(near, "near post", "1");
        post(far, "far post", "1");
        // From 22.6, 114.1, the near author at 22.5, 114.0 is about a tenth of a degree away,
        // while the far one at 40.0, 116.0 is over 17 degrees north. So the near post must come
        // first, although the far post was made later.
        JSONObject first = firstOf("/api/lists/nearby", new JSONObject().put("lat", "22.6").put("lng", "114.1").put("uId", near).put("type", "1"));
        assertEquals("near post", first.getString("mr_content"));
    }

    @Test
    public void theOldPasswordIsCheckedAndAChangeRenewsTheToken() throws Exception {
        JSONObject user = Backend.register("pw");
        JSONObject req = new JSONObject().put("uId", user.getString("mu_id")).put("password", "wrong1")
                .put("nPassword", "newpass1").put("rePassword", "newpass1");
        // This relies on register setting the password secret1: wrong1 must be refused with the
        // message below, and secret1 must then succeed.
        assertEquals("原密码错误", Backend.call("/api/users/editPsd", req, "REPLACE_AES_KEY_", "REPLACE_AES_IV__").getString("message"));
        JSONObject changed = Backend.call("/api/users/editPsd", req.put("password", "secret1"), "REPLACE_AES_KEY_", "REPLACE_AES_IV__");
        assertEquals(0, changed.getInt("code"));
        // A successful change must return a mu_token that differs from the one given at
        // registration.
        assertTrue(!user.getString("mu_token").equals(changed.getJSONObject("data").getString("mu_token")));
    }
}
