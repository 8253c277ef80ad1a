/*
 * With music on, checks MusicPlayer.currentTrack as the hero enters the field and goes back to the
 * village. It also checks the track after an event that plays music and then sets a task stage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

//音乐 (开着): 进野外放野外曲, 回村放村庄曲; PLAYMUSIC 的曲子在事件结束 (任务阶段重读本图脚本) 后还在放
public class MusicTest extends GameTestBase {
    @Test
    public void tracksFollowTheMapAndPlayMusicLasts() throws Exception {
        toMainMenu();
        GameScreen g = ScriptTest.game();
        ScriptTest.field(g, 40, 80);
        assertEquals(1, MusicPlayer.currentTrack);
        ScriptTest.toMap(g, 1, 88, 96);
        assertEquals(0, MusicPlayer.currentTrack);
        // The opcode 60 instruction with first argument 2 starts track 2. That track must still be
        // playing after the opcode 3 stage change makes the map reload its script.
        ScriptTest.exec(g, new Instruction[] { ScriptTest.op(2, 1, 60), ScriptTest.op(0, 1, 3) });
        assertEquals(3, ScriptTest.firstBeid(g, 1));//SETTASK 已按新阶段重读
        assertEquals(2, MusicPlayer.currentTrack);
    }
}
