/*
 * Drives team building for one tournament: picking it from the list, then the two pages of
 * PageViewActivity, which are page 0 (the team grid) and page 1 (the player picker with its skill
 * wheel, team wheel and player list). The tests also cover the grid's context menu and submitting
 * to WebApiStub. The selection lives in GlobalClass: selected and submitted ids, captain and
 * 12th-man ids, pending transfers, team value and per-skill counters, and both pages read and
 * change it. Some tests set these fields directly to put the app in one exact state before a tap.
 * Results are read from toasts, the grid and those fields.
 */
package com.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTest {

	/** Signs in and taps a tournament: row 0 is Premier Cup, row 1 Winter Series. */
	Activity pickTournament(String user, String password, int row) {
		signIn(user, password);
		TournamentsActivity tournaments = open(TournamentsActivity.class);
		ListView list = (ListView) tournaments.findViewById(R.id.list);
		// Both seeded tournaments must be listed for the row numbers in the javadoc to hold.
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, row);
		return next(tournaments);
	}

	Activity pickPremierCup(String user, String password) {
		return pickTournament(user, password, 0);
	}

	PageViewActivity pages(Activity a) {
		return (PageViewActivity) a;
	}

	SelectPlayerFragment selectPage(PageViewActivity pv) {
		// Pages are taken from the pager's adapter by index: 1 is the player picker, 0 the team
		// grid.
		return (SelectPlayerFragment) pv.pageAdapter.getRegisteredFragment(1);
	}

	MyTeamFragment teamPage(PageViewActivity pv) {
		return (MyTeamFragment) pv.pageAdapter.getRegisteredFragment(0);
	}

	/** Turns the skill and team wheels to these items with a tap each, then taps the row of the named player. */
	void pick(PageViewActivity pv, int skill, int team, String player) {
		// The wheels are turned before the list is read because the list shows only players
		// matching both wheels; a name that is not listed fails with AssertionError rather than
		// tapping a wrong row.
		View v = selectPage(pv).getView();
		tapRow((WheelView) v.findViewById(R.id.skills), skill);
		tapRow((WheelView) v.findViewById(R.id.city), team);
		ListView list = (ListView) v.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list), R.id.title).equals(player)) {
				tapRow(list, i);
				return;
			}
		throw new AssertionError(player + " is not listed");
	}

	void menu(MyTeamFragment page, int position, String title) {
		// The grid position travels as the item id and the action as the title.
		page.onContextItemSelected(new RoboMenuItem(position).setTitle(title));
	}

	@Test
	public void aTournamentWithATeamOpensItsPagesWithTheSavedTeam() {
		PageViewActivity pv = pages(pickPremierCup("alice@example.com", "secret1"));

		assertEquals("Premier Cup - Alice XI", pv.getTitle().toString());
		GlobalClass g = app();
		assertEquals(1, g.getTournamentId());
		// The saved team comes in slot order, with the captain (5) first and the 12th man (18)
		// last, which is the order WebApiStub's teamXml writes.
		assertEquals(Arrays.asList(5, 1, 2, 3, 4, 6, 8, 10, 13, 15, 17, 18), g.selectedPlayerIds);
		assertEquals(5, g.intCaptianId);
		assertEquals(18, g.int12thManId);
		assertEquals(140, g.IntPendingTransfer);
		assertEquals(97000, g.intTeamValue);
		GridView grid = (GridView) teamPage(pv).getView().findViewById(R.id.gridView1);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("Ethan Grey", text(grid.getAdapter().getView(0, null, grid), R.id.title));
		assertEquals("Rahul Bose", text(grid.getAdapter().getView(11, null, grid), R.id.title));
	}

	@Test
	public void createsATeamAndRefusesAName() {
		// Opening Premier Cup first leaves her captain, 12th man and selection in GlobalClass; the
		// checks after creating the Winter Series team prove none of it carries over.
		pickPremierCup("alice@example.com", "secret1"); // her saved team there has a captain and a 12th man
		// She has no Winter Series team, so the tap opens CreateTeamActivity.
		CreateTeamActivity create = (CreateTeamActivity) pickTournament("alice@example.com", "secret1", 1);
		// This is another user's team name, for which WebApiStub's createTeam returns -2.
		type(create, R.id.editTeamName, "Bob Blasters");
		click(create, R.id.imageButton1);
		assertEquals("This team name already exists.\r\n Please Try Again with another team name.", toast());

		type(create, R.id.editTeamName, "Alice Aces");
		click(create, R.id.imageButton1);
		PageViewActivity pv = pages(next(create));
		assertEquals("Winter Series - Alice Aces", pv.getTitle().toString());
		// 140 is WebApiStub's NEW_TEAM_TRANSFERS for a new team.
		assertEquals(140, app().IntPendingTransfer);
		assertTrue(app().selectedPlayerIds.isEmpty());
		assertEquals(0, app().intCaptianId);
		assertEquals(0, app().int12thManId);
		// Back from either screen must start the tournament list.
		pv.onBackPressed();
		assertTrue(next(pv) instanceof TournamentsActivity);
		create.onBackPressed();
		assertTrue(next(create) instanceof TournamentsActivity);
	}

	@Test
	public void wheelsFilterThePlayersAndATapAddsOrRemovesOne() {
		PageViewActivity pv = pages(pickPremierCup("bob@example.com", "secret2"));
		ListView list = (ListView) selectPage(pv).getView().findViewById(R.id.list);
		// The wheels start on Bowler and Delhi Chargers; Jay Patel is in Bob's team.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Imran Shah", text(list.getAdapter().getView(0, null, list), R.id.title));
		// Players already in the team are drawn with the selectedplayer colour; Jay Patel in row 1
		// is one of them.
		int selected = pv.getResources().getColor(R.color.selectedplayer);
		assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
		GridView grid = (GridView) teamPage(pv).getView().findViewById(R.id.gridView1);

		// Jay Patel is in the saved team: removing him costs the one transfer and adding him back
		// returns it, and his value follows from the two toasts, 9000 - 2500 = 6500.
		pick(pv, 1, 1, "Jay Patel");
		assertEquals("Points Left : 9000\nTransfer Left :0", toast());
		assertEquals(11, grid.getAdapter().getCount());
		pick(pv, 1, 1, "Jay Patel");
		assertEquals("Points Left : 2500\nTransfer Left :1", toast());
		assertEquals(12, grid.getAdapter().getCount());

		// Dropping him uses the transfer that Jay's return gave back, and the rise from 2500 to
		// 10000 points left puts his value at 7500.
		pick(pv, 2, 2, "Nikhil Joshi"); // Chennai's batsman, in the saved team
		assertEquals("Points Left : 10000\nTransfer Left :0", toast());
		assertEquals(11, grid.getAdapter().getCount());
		// Quinn Adams costs all 10000 points left, and adding a player from outside the saved team
		// uses no transfer.
		pick(pv, 0, 2, "Quinn Adams");
		assertEquals("Points Left : 0\nTransfer Left :0", toast());
		assertEquals(12, grid.getAdapter().getCount());

		// Quinn Adams is not in the saved team: with no transfer left he still goes, from either page.
		assertEquals("Quinn Adams", text(grid.getAdapter().getView(10, null, grid), R.id.title));
		// He sits in grid row 10, just before the 12th man, who stays last.
		menu(teamPage(pv), 10, "Remove Player");
		assertEquals("Points Left : 10000\nTransfer Left :0", toast());
		pick(pv, 0, 2, "Quinn Adams");
		pick(pv, 0, 2, "Quinn Adams");
		assertEquals("Points Left : 10000\nTransfer Left :0", toast());
		assertEquals(11, grid.getAdapter().getCount());
	}

	@Test
	public void selectionRulesRefuseAPick() {
		PageViewActivity pv = pages(pickPremierCup("bob@example.com", "secret2"));
		GlobalClass g = app();
		// Both id lists and the all-rounder count are cleared so that only the counters set in
		// each case decide which rule answers.
		g.selectedPlayerIds.clear();
		g.submittedPlayerIds.clear();
		g.intAllRounders = 0;
		// {team value, batsmen, bowlers, keepers} before picking a Delhi bowler or batsman
		Object[][] cases = {
				{ 95000, 0, 0, 0, "Imran Shah", "Total Team Value should be less than 100000" },
				{ 0, 7, 2, 1, "Gautam Iyer", "Atleast 5 Bowlers should be there in team" },
				{ 0, 2, 7, 1, "Imran Shah", "Atleast 6 Batsmen should be there in team" },
				{ 0, 6, 5, 0, "Imran Shah", "Atleast 1 Keeper should be there in team" },
				{ 0, 6, 5, 1, "Imran Shah", "Total Team players should be less than 12" } };
		for (Object[] c : cases) {
			g.intTeamValue = (Integer) c[0];
			g.intBatsmen = (Integer) c[1];
			g.intBowler = (Integer) c[2];
			g.intKeeper = (Integer) c[3];
			// Skill wheel item 1 is Bowler and 2 Batsman, and team item 1 is Delhi Chargers; in
			// the last case 6 + 5 + 1 = 12 players are already counted, so a thirteenth is
			// refused.
			pick(pv, c[4].equals("Imran Shah") ? 1 : 2, 1, (String) c[4]);
			assertEquals(c[5], toast());
			// A refused pick must leave no id behind.
			assertTrue(g.selectedPlayerIds.isEmpty());
		}
		// With player 9 both selected and submitted and no transfers left, the tap on Imran Shah
		// is refused and the selection keeps only 9.
		g.selectedPlayerIds.add(9);
		g.submittedPlayerIds.add(9);
		g.IntPendingTransfer = 0;
		pick(pv, 1, 1, "Imran Shah");
		assertEquals("No more changes left", toast());
		assertEquals(Arrays.asList(9), g.selectedPlayerIds);
	}

	@Test
	public void myTeamMarksCaptainAndTwelfthManAndSubmits() {
		PageViewActivity pv = pages(pickPremierCup("alice@example.com", "secret1"));
		MyTeamFragment page = teamPage(pv);
		View submit = page.getView().findViewById(R.id.imageButton1);
		// Grid row 1 holds player 1, second in the saved order, so he becomes captain.
		menu(page, 1, "Mark as Captian");
		assertEquals(1, app().intCaptianId);
		menu(page, 0, "Mark as 12th Player"); // Arjun Rao, now first in the grid
		// Marking the captain as 12th man clears the captain id, so one player never holds both
		// marks.
		assertEquals(0, app().intCaptianId);
		assertEquals(1, app().int12thManId);
		submit.performClick();
		assertEquals("Long press a Player to select Captain.", toast());

		menu(page, 0, "Mark as Captian"); // Ben Carter, first now that Arjun Rao went last
		submit.performClick();
		settle();
		assertEquals("Team Submitted Successfully", toast());
		// The submitted order puts the captain first and the 12th man last, matching the slots
		// WebApiStub's submit stores; the old captain 5 moves to second place.
		assertEquals(Arrays.asList(2, 5, 3, 4, 6, 8, 10, 13, 15, 17, 18, 1), app().selectedPlayerIds);
		assertEquals(2, app().intCaptianId);
		assertEquals(1, app().int12thManId);

		menu(page, 0, "Remove All Players");
		// 128 is 12 transfers below the 140 her team had, one for each saved player removed.
		assertEquals("Points Left : 100000\nTransfer Left :128", toast());
		assertEquals(0, ((GridView) page.getView().findViewById(R.id.gridView1)).getAdapter().getCount());
		submit.performClick();
		assertEquals("Please select 12 Players to Submit the Team", toast());
	}

	@Test
	public void submitShowsTheServersRuleCodes() {
		PageViewActivity pv = pages(pickPremierCup("bob@example.com", "secret2"));
		View submit = teamPage(pv).getView().findViewById(R.id.imageButton1);
		GlobalClass g = app();
		g.selectedPlayerIds.clear();
		// These 12 ids are within the count but over the budget; WebApiStub checks value before
		// skills and transfers, so its code -2 and the value message come back.
		g.selectedPlayerIds.addAll(Arrays.asList(11, 7, 9, 17, 5, 1, 15, 2, 3, 6, 13, 18));
		submit.performClick();
		settle();
		assertEquals("Total Team Value should be less than 100000", toast());

		// Two players of the saved team swapped for two others, with one transfer left
		g.selectedPlayerIds.clear();
		// WebApiStub counts each saved id missing from the new list as dropped; 2 dropped against
		// 1 pending goes below zero, so it returns -6.
		g.selectedPlayerIds.addAll(Arrays.asList(11, 2, 10, 12, 13, 16, 1, 3, 5, 6, 15, 18));
		submit.performClick();
		settle();
		assertEquals("Pending Transfer greater than or equal to zero", toast());
	}
}
