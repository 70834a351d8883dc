/*
 * Drives the rooms code two ways: through Phone's screens, and directly through Player, Room,
 * RoomAttempt, Season and ChatRoom. One RoomsServer and a set of Facebook system properties are
 * set up for the whole class. Asynchronous callbacks push their results into small BlockingQueues,
 * and next takes each result with a 10 s limit, so every call's answer is checked before the next
 * call. The tests cover making a group with a friend, group name rules, ranking a round's times
 * into points, parsing a season with no end, and relaying a chat line over a local ChatServer.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatMessage;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatRoom;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRNewGroupActivity;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRRoomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import phone.Phone;
import rooms.ChatServer;
import rooms.RoomsServer;

/**
 * Groups against the stand-ins of the groups REST API and the chat server, through the game's own
 * rooms classes: a group made on the phone, a round's times ranked, a chat line relayed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RoomsTest {

    /**
     * One server is shared by all tests in the class. Rooms made by one test stay on it for the
     * later ones.
     */
    private static RoomsServer server;
    private final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts, whose ApiClient reads the url once.
        server = new RoomsServer(0, 600, new String[]{"1_1"});
        System.setProperty("rooms.api.url", server.getUrl());
        // "bob:Bob" pairs an id with a name. It supplies the friend whose membership is later read
        // back as "Bob".
        System.setProperty("bikerace.facebook.friends", "bob:Bob");
        System.setProperty("bikerace.facebook.user", "Ann");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("rooms.api.url");
        System.clearProperty("bikerace.facebook.friends");
        System.clearProperty("bikerace.facebook.user");
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
    }

    /** The next value a callback hands over, or fails after 10 s. */
    static <T> T next(BlockingQueue<T> results) throws InterruptedException {
        // poll gives null only when 10 s pass with no value, because ArrayBlockingQueue refuses
        // null elements. A null therefore always means the callback never answered.
        T result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no answer from the stand-in");
        }
        return result;
    }

    @Test
    public void aGroupIsMadeWithAFriendAndOpens() throws Exception {
        phone.start(MRNewGroupActivity.class.getName());
        phone.command("tap MR_NewRom_Back_Button");
        // Facebook tells the friends of a signed-in player only.
        MultiplayerManager.getInstance().login(phone.top());
        // The steps name the group "Racers", tick the friend from the friends property, and send
        // the invites. The room screen should then open.
        phone.command("tap Multiplayer_NewGroupButton");
        phone.command("type MR_NewRom_Name_View Racers");
        phone.command("tap MR_NewRom_Next_Button");
        phone.command("tap MR_Member_Check");
        phone.command("tap MR_Invite_Friends_ButtonNext");
        String screen = phone.command("wait 2000");
        assertEquals(MRRoomActivity.class, phone.top().getClass());
        // The room screen shows the name in capitals and the first of seven rounds.
        assertTrue(screen, screen.contains("RACERS") && screen.contains("ROUND 1/7"));
        // Back, the multiplayer screen lists it.
        phone.command("back");
        screen = phone.command("wait 1000");
        assertTrue(screen, screen.contains("Multiplayer_GroupItem_Name AppCompatTextView \"Racers"));

        final BlockingQueue<List<Membership>> members = new ArrayBlockingQueue<>(1);
        // loadMemberships answers asynchronously. Its list reaches the test through the one-slot
        // queue, and onError adds nothing, so an error shows up as next's timeout.
        RoomManager.getInstance().getPlayer().getRooms().get(0).loadMemberships(new Room.MembershipsLoadCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(List<Membership> memberships) {
                members.add(memberships);
            }
        });
        List<Membership> memberships = next(members);
        // The owner comes first in the list, followed by Bob.
        assertEquals(Membership.MembershipType.OWNER, memberships.get(0).getType());
        // Registered before signing in, the owner is known by the name he signed in with.
        assertEquals("Ann", memberships.get(0).getPlayer().getName());
        assertEquals("Bob", memberships.get(1).getPlayer().getName());
        // Signed in again, the group listed before still opens.
        MultiplayerManager.getInstance().login(phone.top());
        phone.command("tap Multiplayer_GroupItem_Name");
        phone.command("wait 1500");
        assertEquals(MRRoomActivity.class, phone.top().getClass());
    }

    @Test
    public void aGroupNameMustBeNonBlankAndAtMost25Characters() throws Exception {
        phone.start(MRNewGroupActivity.class.getName());
        phone.command("tap MR_NewRom_Next_Button");
        assertEquals("Invalid group name.", ShadowToast.getTextOfLatestToast());
        // The typed name has 26 characters, one over the 25 the toast allows. The activity must
        // stay on top after each refusal.
        phone.command("type MR_NewRom_Name_View TwentySixCharactersLong123");
        phone.command("tap MR_NewRom_Next_Button");
        assertEquals("Please choose a name with less than 25 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(MRNewGroupActivity.class, phone.top().getClass());
    }

    /**
     * Package-private so GroupsListTest can reuse it. An error is pushed as the string "error", so
     * next gets an answer on both paths, and a cast to Room or an instanceof check fails the test
     * instead of timing out.
     */
    static Player.RoomCallback roomTo(final BlockingQueue<Object> results) {
        return new Player.RoomCallback() {
            @Override
            public void onSuccess(Room room) {
                results.add(room);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
    }

    /**
     * Errors are pushed as their message, so a refused refresh fails race's assertEquals with that
     * message shown.
     */
    private static Room.RefreshCallback refreshTo(final BlockingQueue<Object> results) {
        return new Room.RefreshCallback() {
            @Override
            public void onSuccess(Room room) {
                results.add(room);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                results.add(errorMessage);
            }
        };
    }

    /**
     * Success is pushed as "ok" and errors as their message, so one equality check covers both
     * outcomes.
     */
    private static RoomAttempt.AttemptCallback attemptTo(final BlockingQueue<Object> results) {
        return new RoomAttempt.AttemptCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(int code, String message) {
                results.add(message);
            }
        };
    }

    /** Runs a session of the room's round with this time, and reads the room again. */
    private static Room race(Room room, double time) throws Exception {
        // One queue serves all four calls, and each answer is taken before the next call. The
        // steps run in order: refresh, start a session, finish it with the time, then refresh
        // again so the room holds the ranking that includes this time.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        room.refresh(refreshTo(results));
        assertEquals(room, next(results));
        room.getAttempt().startSession(attemptTo(results));
        assertEquals("ok", next(results));
        room.getAttempt().finishSession(time, attemptTo(results));
        assertEquals("ok", next(results));
        room.refresh(refreshTo(results));
        assertEquals(room, next(results));
        return room;
    }

    @Test
    public void aRoundsTimesAreRankedFastestFirstAndMakeTheSeasonsPoints() throws Exception {
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        Player.CreatePlayerCallback registered = new Player.CreatePlayerCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
        // Ann and Bob each get their own ApiClient. The private apiClient is reached by reflection
        // so resetExecutor can run on it before each player registers.
        Player ann = new Player(RuntimeEnvironment.getApplication(), new ApiClient(RuntimeEnvironment.getApplication()), "ann", "Ann", null);
        Player bob = new Player(RuntimeEnvironment.getApplication(), new ApiClient(RuntimeEnvironment.getApplication()), "bob", "Bob", null);
        for (Player player : new Player[]{ann, bob}) {
            getClient(player).resetExecutor();
            player.createPlayer(registered);
            assertEquals("ok", next(results));
        }
        ann.createRoom("Racers", roomTo(results));
        Room annsRoom = (Room) next(results);
        // Ann adds Bob by id and name. The returned memberships are only drained from the queue,
        // not checked.
        annsRoom.addMemberships(Collections.singletonMap("bob", "Bob"), new Room.MembershipsAddCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(List<Membership> memberships) {
                results.add(memberships);
            }
        });
        next(results);
        // Bob fetches his rooms so that findRoom can return his own Room object for Ann's room id.
        bob.fetchRooms(new Player.RoomListCallback() {
            @Override
            public void onSuccess(List<Room> rooms) {
                results.add(rooms);
            }

            @Override
            public void onError() {
            }
        });
        next(results);
        Room bobsRoom = bob.findRoom(annsRoom.getRoomId());

        // Ann rides 42.5 and then 41.0, and Bob rides 40.25. Ranked by best time, Bob leads with
        // 40.25 and 10 points, and Ann is second with her best of 41.0 and 8 points. The season
        // ranking therefore places Ann second with 8 points, and her room reports position 2.
        race(annsRoom, 42.5);
        race(bobsRoom, 40.25);
        race(annsRoom, 41.0);

        Turn turn = annsRoom.getSeason().getLastTurn();
        assertEquals("bob", turn.getRanking().get(0).getPlayer().getId());
        assertEquals(40.25F, turn.getRanking().get(0).getBestTime(), 0.001F);
        assertEquals(10, turn.getRanking().get(0).getPoints());
        assertEquals(41.0F, turn.getRanking().get(1).getBestTime(), 0.001F);
        assertEquals(8, turn.getRanking().get(1).getPoints());
        assertEquals("Ann", annsRoom.getSeason().getRanking().get(1).getPlayer().getName());
        assertEquals(8, annsRoom.getSeason().getRanking().get(1).getPoints());
        assertEquals(2, annsRoom.getSeason().getPlayerPosition());
    }

    @Test
    public void aSeasonWhoseEndIsUnknownIsNotOver() throws Exception {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        // A room JSON with only an id and a name must not count as finished.
        Room room = Room.fromJson(new JSONObject("{\"id\":\"r1\",\"name\":\"R\"}"), client);
        assertFalse(room.isFinished());
        // A season with only an id reports -1 for its end and an empty ranking.
        Season season = Season.parse(new JSONObject("{\"id\":\"s1\"}"), room, client);
        assertEquals(-1, season.getEndsAt());
        assertTrue(season.getRanking().isEmpty());
    }

    private static ApiClient getClient(Player player) throws Exception {
        java.lang.reflect.Field field = Player.class.getDeclaredField("apiClient");
        field.setAccessible(true);
        return (ApiClient) field.get(player);
    }

    @Test
    public void aChatLineIsRelayedToTheRoomsMembersAndTheServersEndIsTold() throws Exception {
        // Port 0 lets ChatServer take a free port, which ChatRoom then reads from the rooms.chat
        // properties. The finally block clears those properties even when a check fails.
        ChatServer chat = new ChatServer(0);
        System.setProperty("rooms.chat.host", "127.0.0.1");
        System.setProperty("rooms.chat.port", Integer.toString(chat.getPort()));
        try {
            final BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
            // Ann uses the shared ChatRoom instance, while Bob has a separate instance, so two
            // chat clients run in one JVM.
            ChatRoom ann = ChatRoom.getInstance();
            ChatRoom bob = new ChatRoom();
            bob.addRoomListener(new ChatRoom.ChatRoomListener() {
                @Override
                public void onError(int error) {
                }

                @Override
                public void onConnected() {
                    events.add("connected");
                }

                @Override
                public void onDisconnected() {
                    events.add("disconnected");
                }

                @Override
                public void onConnectionClosed() {
                }
            });
            // Each line is turned into "room: sender: text", so one string checks all three
            // fields. The events queue holds up to 10 entries, enough for the connect, message and
            // disconnect events.
            bob.addListener((message, roomId) -> events.add(roomId + ": " + message.getSenderName() + ": " + message.getText()));
            bob.join("r1");
            // Bob waits for his connected event, and Ann is polled every 10 ms until connected.
            // Her line is sent only once both are on the room.
            assertEquals("connected", next(events));
            ann.join("r1");
            while (!ann.isConnected()) {
                Thread.sleep(10);
            }
            // As the chat dialog sends it, from a player who has not signed in.
            ann.sendMessage(new ChatMessage(RoomManager.getInstance().getPlayer(), "Race me"));
            // The RoomManager player has not signed in, so the relayed sender name is "Guest".
            assertEquals("r1: Guest: Race me", next(events));
            // The received line counts as unread until markMessagesAsRead brings the count back to
            // 0.
            assertEquals(1, bob.getUnreadCount());
            bob.markMessagesAsRead();
            assertEquals(0, bob.getUnreadCount());

            // Stopping the server must reach Bob as onDisconnected. Ann then disconnects on her
            // own side.
            chat.stop();
            assertEquals("disconnected", next(events));
            ann.disconnect();
        } finally {
            System.clearProperty("rooms.chat.host");
            System.clearProperty("rooms.chat.port");
        }
    }
}
