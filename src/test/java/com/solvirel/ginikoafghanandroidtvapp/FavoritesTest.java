/*
 * Robolectric test that drives the favorites icon of one channel row against the stub server. It
 * adds the favorite, checks the server copy for this user and another user, and reopens the
 * listing to see it kept. It then removes the favorite and, after ending the session, checks that
 * a refused toggle leaves the icon unchanged.
 */
package com.solvirel.ginikoafghanandroidtvapp;

import static com.solvirel.ginikoafghanandroidtvapp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvirel.ginikoafghanandroidtvapp.dao.UserSessionManager;
import com.solvirel.ginikoafghanandroidtvapp.dto.ChannelDTO;
import com.solvirel.ginikoafghanandroidtvapp.dto.UserDTO;
import com.solvirel.ginikoafghanandroidtvapp.util.GlobalSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Joins the ids of the user's favorite channels as the server reports them; for example, only
	 * channel "2" in favorites gives "2", and none gives "".
	 */
	private static String favoritesOf(UserDTO user)
	{
		StringBuilder ids = new StringBuilder();
		for (ChannelDTO channel : UserSessionManager.getInstance().getUserChannels(user))
		{
			ids.append(channel.isFavorite() ? channel.getId() : "");
		}
		return ids.toString();
	}

	private static int iconOfRow(ListView list, int row)
	{
		// Robolectric's shadow gives the resource id that the row's icon drawable was created
		// from.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imgFavoritesIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addsAndRemovesFavoriteFromChannelList() throws Exception
	{
		ChannelListingScreenActivity channels = Robolectric.buildActivity(ChannelListingScreenActivity.class, StubServerRule.logIn(false)).setup().get();
		UserDTO user = GlobalSettings.getUser();
		// A second session shows that a favorite stays with the user who added it.
		UserDTO otherUser = UserSessionManager.getInstance().doUserLogin("second@example.com", "secret2");
		ListView list = StubServerRule.channelRows(channels);
		assertEquals(R.drawable.not_favorite, iconOfRow(list, 1));

		list.getChildAt(1).findViewById(R.id.imgFavoritesIcon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The toggle runs on a thread, so the test waits for the dialog to close and the row to
		// redraw.
		waitFor(() -> !dialog.isShowing() && iconOfRow(list, 1) == R.drawable.in_favorites1);
		assertEquals("2", favoritesOf(user));
		assertEquals("", favoritesOf(otherUser));

		// A new screen with no intent loads the list again from the server, so it shows the stored
		// favorite.
		ChannelListingScreenActivity reopened = Robolectric.buildActivity(ChannelListingScreenActivity.class).setup().get();
		assertEquals(R.drawable.in_favorites1, iconOfRow(StubServerRule.channelRows(reopened), 1));

		list.getChildAt(1).findViewById(R.id.imgFavoritesIcon).performClick();
		Dialog removing = ShadowDialog.getLatestDialog();
		waitFor(() -> !removing.isShowing() && iconOfRow(list, 1) == R.drawable.not_favorite);
		assertEquals("", favoritesOf(user));
		assertFalse(channels.isFinishing());

		// Ends the session on the server, so the next toggle is refused; the dialog still closes
		// and the icon stays as before.
		UserSessionManager.getInstance().doUserLogout(user);
		list.getChildAt(1).findViewById(R.id.imgFavoritesIcon).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		waitFor(() -> !refused.isShowing());
		assertEquals(R.drawable.not_favorite, iconOfRow(list, 1));
	}
}
