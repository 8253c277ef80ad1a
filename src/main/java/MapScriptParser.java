/*
 * Reads a map script text resource and turns it into objects on the shared GameScreen: music and
 * HUD flags, the map name, NPCs, monsters, treasure boxes, rectangular trigger areas and scripted
 * event rows. loadMap picks which @phase blocks apply from task progress in TaskConfig and hands
 * each chosen block to parseSections. parseSections splits the block on '#' headers and dispatches
 * each section to its parser. Every parser walks the text with indexOf, pairing a key tag, the
 * following '=' and a terminator ("\r\n" for line fields, '|' for inline fields) to cut out each
 * value. Objects already listed in jb.removedObjects or jb.openedBoxes for the current level are
 * skipped, so state gathered earlier in play filters what a reload creates; parseAction converts
 * one event line into an Instruction.
 */
import java.util.Vector;

/**
 * Holds only the screen reference; apart from parseAction, which returns its Instruction, the
 * parsers return nothing and add what they build to that screen's vectors.
 */
public class MapScriptParser {
	/**
	 * Target screen: the parsers read its removal and opened-box lists and append NPCs, monsters,
	 * items, areas and script rows to it.
	 */
	GameScreen jb;

	public MapScriptParser(GameScreen jbarg) {
		jb = jbarg;
	}

	public void loadMap(int offset) {

		StringBuffer pathBuf = new StringBuffer("/maps/");
		pathBuf.append(new StringBuffer().append(offset).append("jb.txt").toString());
		String text = GameScreen.canvas.loadTextResource(pathBuf.toString());

		// A null or empty text returns before anything is touched, so inCity, the music, hudHidden
		// and mapName keep their previous values.
		if (text == null || text.equals(""))
			return;
		int off = 0;
		int end = 0;
		// off is still 0, so @city anywhere in the file selects city mode and music track 0;
		// without it track 1 plays, and neither plays when musicEnabled is false.
		if (text.indexOf("@city", off) == -1) {

			GameScreen.canvas.inCity = false;
			if (GameScreen.musicEnabled)
				GameScreen.music.play((byte) 1, -1);
		} else {
			GameScreen.canvas.inCity = true;
			if (GameScreen.musicEnabled)
				GameScreen.music.play((byte) 0, -1);
		}

		off = text.indexOf("@nolight", 0);
		// hudHidden is reset before the test so a map without @nolight clears the value left by
		// the previous map.
		jb.hudHidden = false;
		if (off != -1) {
			jb.hudHidden = true;
		}
		// The @name search starts where @nolight was found, or from the start when off is -1,
		// because String.indexOf treats a negative start as 0.
		off = text.indexOf("@name", off);
		if (off != -1) {
			off = text.indexOf("=", off);
			off++;
			end = text.indexOf("\r\n", off);
			// The name is the text from just after '=' up to the next line break, so a name line
			// must end with "\r\n".
			jb.mapName = text.substring(off, end);
		} else {
			// A map with no @name clears the previous name instead of keeping it.
			jb.mapName = null;
		}

		// Each pass consumes one @phase header, and the loop also ends once GameCanvas.enabled is
		// false. The condition is the text between the 'e' ending "@phase" and "Start":
		// "@phaseAllStart" gives "All" and "@phase3set2Start" gives "3set2".
		while (GameCanvas.enabled) {
			off = text.indexOf("@phase", off);
			if (off == -1)
				break;
			off = text.indexOf("e", off);
			off++;
			end = text.indexOf("Start", off);
			String condStr = text.substring(off, end);
			if (condStr.equals("All")) {
				// The block starts just after the header's '\r'; the remaining '\n' at its start
				// does no harm because the section parsers search for tags.
				off = text.indexOf("\r\n", off);
				off++;
				end = text.indexOf("@phaseEnd", off);

				parseSections(text.substring(off, end));

				// Resuming one character into "@phaseEnd" means the next "@phase" search cannot
				// match that same terminator again.
				off = end + 1;

				// When gameState is 13, showProgress(10, false) runs after each applied block.
				if (GameScreen.gameState == 13) {
					jb.showProgress(10, false);
				}

				continue;
			}

			// A conditional header has the form <task>set<stage> or <task>setOver: "3set2" gives
			// taskId 3 and stageId 2, while "3setOver" leaves stageId at -1. A non-numeric task or
			// stage throws NumberFormatException.
			int setIdx = condStr.indexOf("set");
			String taskStr = condStr.substring(0, setIdx);
			int taskId = Integer.parseInt(taskStr);
			int stageId = -1;
			condStr = condStr.substring(setIdx + 3, condStr.length());
			if (!condStr.equals("Over")) {
				stageId = Integer.parseInt(condStr);
			}
			off = text.indexOf("\r\n", off);
			off++;
			end = text.indexOf("@phaseEnd", off);
			// stageId -1 matches only a finished task; any other stage matches only an unfinished
			// task at exactly that stage. For example, task 3 unfinished at stage 2 applies
			// "3set2" but not "3setOver".
			boolean matched = false;
			if (stageId == -1
					&& TaskConfig.tasks[taskId].finished) {
				matched = true;
			} else if (TaskConfig.tasks[taskId].stage == stageId
					&& !TaskConfig.tasks[taskId].finished) {
				matched = true;
			}
			if (matched) {

				parseSections(text.substring(off, end));

				if (GameScreen.gameState == 13) {
					jb.showProgress(10, false);
				}

			}
			// A block whose condition fails is skipped without being parsed by jumping past its
			// @phaseEnd.
			off = end + 1;
		}
	}

	/**
	 * Scans one phase block for '#' headers; the header name runs to the end of its line, and each
	 * known name passes the text up to its terminator to one parser. Event sections use tag 1 for
	 * rectEventS, 0 for npcEventS and 2 for conEventS. parseEvents stores that tag first in the
	 * row and uses it in its removal check.
	 */
	public void parseSections(String s) {
		int off;
		int end;
		off = end = 0;

		while (GameCanvas.enabled) {
			// Each '#' search starts from the previous header name rather than the end of that
			// section, so an unknown header name is passed over and the scan moves on to the next
			// '#'.
			off = s.indexOf("#", off);
			if (off == -1)
				break;
			off++;
			end = s.indexOf("\r\n", off);
			String sections = s.substring(off, end);
			if (sections.equals("rectArea")) {
				off = s.indexOf("\r\n", off);
				off++;
				end = s.indexOf("@rectEnd", off);
				parseRectAreas(s.substring(off, end));
				continue;
			}
			if (sections.equals("rectEventS")) {
				off = s.indexOf("\r\n", off);
				off++;
				end = s.indexOf("rectEventE", off);
				parseEvents(s.substring(off, end), 1);
				continue;
			}
			if (sections.equals("monster")) {
				// Unlike the other sections, the monster and box text keeps its leading "\r\n";
				// both parsers find fields by tag, so the extra break is ignored.
				off = s.indexOf("\r\n", off);
				end = s.indexOf("monsterEnd", off);
				parseMonsters(s.substring(off, end));
				continue;
			}
			if (sections.equals("box")) {
				off = s.indexOf("\r\n", off);
				end = s.indexOf("boxEnd", off);
				parseBoxes(s.substring(off, end));
				continue;
			}
			if (sections.equals("npcState")) {
				off = s.indexOf("\r\n", off);
				off++;
				end = s.indexOf("@npcEnd", off);
				parseNpcState(s.substring(off, end));
				continue;
			}
			if (sections.equals("npcEventS")) {
				off = s.indexOf("\r\n", off);
				off++;
				end = s.indexOf("npcEventE", off);
				parseEvents(s.substring(off, end), 0);
				continue;
			}
			// conEventS is the last test, so after it control returns to the '#' search just as
			// the continue statements do for the other sections.
			if (sections.equals("conEventS")) {
				off = s.indexOf("\r\n", off);
				off++;
				end = s.indexOf("conEventE", off);
				parseEvents(s.substring(off, end), 2);
			}
		}
	}

	public void parseNpcState(String s) {
		int off;
		int end;
		off = end = 0;

		off = s.indexOf("@id", off);
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int npcId = Integer.parseInt(s.substring(off, end));
		// removedObjects entries are int arrays of level, kind and id. An entry for this level
		// with kind 0 and this NPC id stops the NPC from being created.
		int count = jb.removedObjects.size();
		for (int i = 0; i < count; i++) {
			int ids[] = (int[]) jb.removedObjects.elementAt(i);
			if (ids[0] == GameScreen.currentLevel && ids[1] == 0
					&& ids[2] == npcId)
				return;
		}

		// The @type value, 1 when absent, is the Ghost constructor's dir argument; the separate
		// @dir value read below goes to setDirection.
		int dir = 1;
		// When @type is missing, off becomes -1 and the @x search then restarts from the beginning
		// of the block, which String.indexOf allows.
		off = s.indexOf("@type", off);
		if (off != -1) {
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("\r\n", off);
			dir = Integer.parseInt(s.substring(off, end));
		}
		off = s.indexOf("@x", off);
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int x = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@y", off);
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int y = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@dir", off);
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int stay = Integer.parseInt(s.substring(off, end));
		// @tm is optional; when it is present, the pair npcId and timer is queued in npcTaskMarks
		// before the NPC is built.
		off = s.indexOf("@tm", off);
		if (off != -1) {
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("\r\n", off);
			int timer = Integer.parseInt(s.substring(off, end));
			int ids[] = {
					npcId, timer
			};
			jb.npcTaskMarks.addElement(ids);
		}
		// The sprite index comes from NpcLoader's entry for this id, so npcId must be a valid
		// index into that table.
		Ghost npc = new Ghost(jb, (byte) NpcLoader.npcs[npcId].spriteIndex, npcId, x, y,
				dir, 0);
		npc.setDirection(stay, 0, -1);
		// @walk anywhere in the block, even inside another value, marks the NPC active.
		if (s.indexOf("@walk") != -1)
			npc.active = true;
		jb.npcs.addElement(npc);
	}

	public void parseBoxes(String s) {
		int off;
		int end;
		off = end = 0;
		int globalId = 0;
		while (GameCanvas.enabled) {
			off = s.indexOf("@x", off);
			if (off == -1)
				break;
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int x = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@y", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int y = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@type", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int type = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@tid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int variant = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@count", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int amount = Integer.parseInt(s.substring(off, end));
			// A box is skipped when openedBoxes holds an entry with this level and position index.
			// globalId still advances for it, so the boxes after it keep their numbers.
			boolean isMatch = true;
			int count = jb.openedBoxes.size();
			for (int i = 0; i < count; i++) {
				int ids[] = (int[]) jb.openedBoxes.elementAt(i);
				if (ids[0] == GameScreen.currentLevel && ids[1] == globalId) {
					isMatch = false;
					break;
				}
			}
			if (isMatch) {
				// Each unopened box becomes a Config built from 2 and its position, then gets the
				// type, the @tid value, its position index and the @count amount.
				Config m = new Config(2, x, y);
				m.type = type;
				m.variant = variant;
				m.boxId = globalId;
				m.amount = amount;
				jb.items.addElement(m);
			}
			globalId++;
		}
	}

	public void parseMonsters(String s) {
		int off;
		int end;
		off = end = 0;
		while (GameCanvas.enabled) {
			off = s.indexOf("@id", off);
			if (off == -1)
				break;
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@level", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int level = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@x", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int x = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@y", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int y = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@dir", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int tmp = Integer.parseInt(s.substring(off, end));
			Creature m = new Creature(jb, kind, jb.monsters.size(), x, y, level);
			m.setDirection(tmp, 0, -1);
			jb.monsters.addElement(m);
		}

	}

	public void parseEvents(String s, int tag) {
		Vector poi = new Vector();
		poi.addElement(new StringBuffer().append(tag).append("").toString());
		int off;
		int end;
		off = end = 0;
		off = s.indexOf("@id");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int id = Integer.parseInt(s.substring(off, end));
		// The row is dropped when removedObjects has an entry matching this level, tag and id;
		// nothing after the id is read in that case.
		int count = jb.removedObjects.size();
		for (int i = 0; i < count; i++) {
			int ids[] = (int[]) jb.removedObjects.elementAt(i);
			if (ids[0] == GameScreen.currentLevel && ids[1] == tag && ids[2] == id)
				return;
		}

		poi.addElement(new StringBuffer().append(id).append("").toString());
		off = s.indexOf("@beid", off);
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int beid = Integer.parseInt(s.substring(off, end));
		poi.addElement(new StringBuffer().append(beid).append("").toString());
		// ImageUtil.isBlocked decides from the level, @beid and jb.disabledBranches whether to
		// drop the row. It returns before the row is stored, so the three elements already added
		// are discarded with it.
		if (ImageUtil.isBlocked(GameScreen.currentLevel, beid, jb.disabledBranches))
			return;
		// Only tag 2 rows with an id other than 0 or 3 carry a condition triple of @type, @id and
		// @count. Every other row gets "1" when @auto is absent and "0" when it is present.
		if (tag == 2 && id != 0 && id != 3) {
			int cond[] = new int[3];
			s.indexOf("@condition", off);
			// the condition's type and count are looked up from the start of the block
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			cond[0] = Integer.parseInt(s.substring(off, end));
			// Unlike @type and @count, which are searched from the block start, this @id is
			// searched onward from the @type position.
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			cond[1] = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@count");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			cond[2] = Integer.parseInt(s.substring(off, end));
			poi.addElement(cond);
		} else {
			if (s.indexOf("@auto") == -1)
				poi.addElement("1");
			else
				poi.addElement("0");
		}
		// Each @eid line is one action. Adding 5 skips "@eid=", so "@eid=GETTASK|@taskID=2|"
		// yields "GETTASK|@taskID=2|". The search continues from wherever the header or condition
		// reading left off.
		while (GameCanvas.enabled) {
			off = s.indexOf("@eid", off);
			if (off == -1)
				break;
			off += 5;
			end = s.indexOf("\r\n", off);
			String inst = s.substring(off, end);
			// A STAGECHANGE action is preceded by an extra Instruction built from 19 and the value
			// of ImageUtil.random(10) rounded down to an even number; for example, 7 becomes 7 - 1
			// = 6.
			if (inst.indexOf("STAGECHANGE") != -1) {
				int soundCode = ImageUtil.random(10);
				poi.addElement(new Instruction(soundCode - soundCode % 2, 19));
			}
			poi.addElement(parseAction(inst));
		}
		// The finished row is stored only after all actions are parsed, so a malformed action line
		// throws before anything is added.
		jb.scriptRows.addElement(poi);
	}

	/**
	 * Builds one Rect trigger area. Every field is searched from the block start, so unlike the
	 * NPC fields they may appear in any order.
	 */
	public void parseRectAreas(String s) {
		int off;
		int end;
		off = end = 0;
		off = s.indexOf("@id");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int conditionId = Integer.parseInt(s.substring(off, end));
		// An entry with kind 1 and a given id suppresses both this area and the tag 1 (rectEventS)
		// row with the same id, because parseEvents checks kind against its tag.
		int count = jb.removedObjects.size();
		for (int i = 0; i < count; i++) {
			int ids[] = (int[]) jb.removedObjects.elementAt(i);
			if (ids[0] == GameScreen.currentLevel && ids[1] == 1
					&& ids[2] == conditionId)
				return;
		}

		off = s.indexOf("@x");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int x = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@y");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int y = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@width");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int w = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@height");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int h = Integer.parseInt(s.substring(off, end));
		off = s.indexOf("@dir");
		off = s.indexOf("=", off);
		off++;
		end = s.indexOf("\r\n", off);
		int stay = Integer.parseInt(s.substring(off, end));
		Rect ra = new Rect();
		ra.id = conditionId;
		ra.x = x;
		ra.y = y;
		ra.width = w;
		ra.height = h;
		ra.dir = stay;
		jb.areas.addElement(ra);
	}

	public Instruction parseAction(String s) {
		int off = 0;
		int end = 0;
		int temp = 0;
		int temp1 = 0;
		int temp2 = 0;
		int temp3 = 0;
		end = s.indexOf("|");
		String inst = s.substring(off, end);
		Instruction ins = null;
		if (inst.equals("STAGECHANGE")) {
			off = s.indexOf("@map");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int sceneId = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@x");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@y");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@dir");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp2 = Integer.parseInt(s.substring(off, end));
			// The target map, x, y and @dir are passed in that order with a trailing 0.
			ins = new Instruction(sceneId, temp, temp1, temp2, 0);
		} else if (inst.equals("EFFECTSCREEN")) {
			// @a is optional here; -1 is passed when it is absent.
			off = s.indexOf("@a");
			temp = -1;
			if (off != -1) {
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp = Integer.parseInt(s.substring(off, end));
			}
			ins = new Instruction(temp, 19);
		} else if (inst.equals("MANUI")) {
			// @a is optional here too, with the same -1 default.
			off = s.indexOf("@a");
			temp = -1;
			if (off != -1) {
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp = Integer.parseInt(s.substring(off, end));
			}
			ins = new Instruction(temp, 59);
		} else if (inst.equals("GETTASK")) {
			off = s.indexOf("@taskID");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 1);
		} else if (inst.equals("ADDEXP")) {
			off = s.indexOf("@a");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 54);
		} else if (inst.equals("COLOR")) {
			ins = new Instruction(55);
		} else if (inst.equals("SETTASK")) {
			off = s.indexOf("@taskID");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@stage");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, 3);
		} else if (inst.equals("PLAYMUSIC")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@loop");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, 60);
		} else if (inst.equals("CLEANHINT")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 61);
		} else if (inst.equals("KEYPRESSED")) {
			off = s.indexOf("@a");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			String keyCode = s.substring(off, end);
			end = keyCode.indexOf("&");
			if (end == -1) {
				// The key value becomes a bit mask: "3" gives 1<<3 = 8 and "3&5" gives 8 | 32 =
				// 40. Only the first '&' splits the value, and the rest is parsed as one number.
				temp = 1 << Integer.parseInt(keyCode);
			} else {
				temp = 1 << Integer.parseInt(keyCode.substring(0, end));
				temp |= 1 << Integer.parseInt(keyCode.substring(end + 1, keyCode
						.length()));
			}
			ins = new Instruction(temp, 52);
		} else if (inst.equals("KEYRELEASED")) {
			ins = new Instruction(53);
		} else if (inst.equals("MOVIE")) {
			off = s.indexOf("@high");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@speed");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			// @high values -1 and -2 become screen-relative heights; on a 320-pixel-high screen,
			// -1 gives 161 and -2 gives 81.
			if (temp == -1) {
				temp = GameScreen.canvas.screenHeight / 2 + 1;
			} else if (temp == -2) {
				temp = GameScreen.canvas.screenHeight / 4 + 1;
			}
			ins = new Instruction(temp, temp1, 47);
		} else if (inst.equals("OVERTASK")) {
			off = s.indexOf("@taskID");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 20);
		} else if (inst.equals("GIVEUPTASK")) {
			off = s.indexOf("@taskID");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 37);
		} else if (inst.equals("REINIT")) {
			ins = new Instruction(2);
		} else if (inst.equals("SPEAK")) {
			off = s.indexOf("@man");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@str");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			String tmp2 = s.substring(off, end);
			// The @str text is kept as written up to the next '|', so it cannot contain '|'.
			ins = new Instruction(tmp2, temp1, 4);
		} else if (inst.equals("SMS")) {
			off = s.indexOf("@costid");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 45);
		} else if (inst.equals("SENCELAYOUT")) {
			// @src is read only when @isbg is present, and @islapin only when @src gives a
			// non-empty string. Otherwise lapinID stays null and istheone stays -1.
			boolean isBg = false;
			if (s.indexOf("@isbg") != -1)
				isBg = true;
			String lapinID = null;
			if (isBg) {
				off = s.indexOf("@src");
				if (off != -1) {
					off = s.indexOf("=", off);
					off++;
					end = s.indexOf("|", off);
					lapinID = s.substring(off, end);
				}
			}
			int istheone = -1;
			if (lapinID != null && !lapinID.equals("")) {
				off = s.indexOf("@islapin");
				if (off != -1) {
					off = s.indexOf("=", off);
					off++;
					end = s.indexOf("|", off);
					istheone = Integer.parseInt(s.substring(off, end));
				}
			}
			ins = new Instruction(isBg, lapinID, istheone, 5);
		} else if (inst.equals("GOTOEVENT")) {
			off = s.indexOf("@beid");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 6);
		} else if (inst.equals("DELEVENT")) {
			off = s.indexOf("@beid");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			// @map is optional here and defaults to the current level; RECEVENT below requires it.
			temp1 = GameScreen.currentLevel;
			off = s.indexOf("@map");
			if (off != -1) {
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp1 = Integer.parseInt(s.substring(off, end));
			}
			ins = new Instruction(temp, temp1, 7);
		} else if (inst.equals("RECEVENT")) {
			off = s.indexOf("@beid");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@map");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, 25);
		} else if (inst.equals("MOVESCREEN")) {
			off = s.indexOf("@x");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@y");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			// -1 stands for the screen centre on that axis and -99 for the player's coordinate;
			// for example, x -1 on a 240-pixel-wide screen becomes 120.
			if (temp == -1) {
				temp = GameScreen.canvas.screenWidth / 2;
			} else if (temp == -99) {
				temp = jb.player.x;
			}
			if (temp1 == -1) {
				temp1 = GameScreen.canvas.screenHeight / 2;
			} else if (temp1 == -99) {
				temp1 = jb.player.y;
			}
			off = s.indexOf("@speed");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp2 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, temp2, 8);
		} else if (inst.equals("FOCUSSCREEN")) {
			off = s.indexOf("@man");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@speed");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, 10);
		} else if (inst.equals("NPCMOVE")) {
			// Collects one int[4] of @man, @x, @y and @dir per group until no further @man
			// follows, using the same -1 and -99 substitutions as MOVESCREEN. With no @man, the
			// result is an empty array rather than null.
			Vector datas = new Vector(3);
			while (GameCanvas.enabled) {
				off = s.indexOf("@man", off);
				if (off == -1)
					break;
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int actionId = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@x", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int x = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@y", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int y = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@dir", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int kind = Integer.parseInt(s.substring(off, end));
				if (x == -1) {
					x = GameScreen.canvas.screenWidth / 2;
				} else if (x == -99) {
					x = jb.player.x;
				}
				if (y == -1) {
					y = GameScreen.canvas.screenHeight / 2;
				} else if (y == -99) {
					y = jb.player.y;
				}
				datas.addElement(new int[]{
						actionId, x, y, kind
				});
			}
			// The rows that new int[n][4] pre-allocates are replaced by the parsed arrays.
			int paras[][] = new int[datas.size()][4];
			for (int i = 0; i < paras.length; i++)
				paras[i] = (int[]) datas.elementAt(i);

			datas = null;
			ins = new Instruction(paras, 9);
		} else if (inst.equals("NPCACTION")) {
			// Collects @npc, @action and @loop triples the same way; each group must list its
			// fields in this order because every search continues from the last.
			Vector datas = new Vector(3);
			while (GameCanvas.enabled) {
				off = s.indexOf("@npc", off);
				if (off == -1)
					break;
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int npcId = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@action", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int action = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@loop", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int loop = Integer.parseInt(s.substring(off, end));
				datas.addElement(new int[]{
						npcId, action, loop
				});
			}
			int paras[][] = new int[datas.size()][3];
			for (int i = 0; i < paras.length; i++)
				paras[i] = (int[]) datas.elementAt(i);

			datas = null;
			ins = new Instruction(paras, 49);
		} else if (inst.equals("GOTOSHOP")) {
			off = s.indexOf("@a");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 11);
		} else if (inst.equals("GOTOPET")) {
			ins = new Instruction(50);
		} else if (inst.equals("GOTOEQUIP")) {
			ins = new Instruction(51);
		} else if (inst.equals("SELEVENT")) {
			off = s.indexOf("@a");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			// @a gives the number of choices. Each choice reads its @str label and @beid target in
			// turn, continuing from the previous choice; a count of 0 gives empty arrays.
			String choices[] = new String[kind];
			int events[] = new int[kind];
			for (int i = 0; i < kind; i++) {
				off = s.indexOf("@str", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				choices[i] = s.substring(off, end);
				off = s.indexOf("@beid", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				events[i] = Integer.parseInt(s.substring(off, end));
			}

			end = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(choices, events, 12);
		} else if (inst.equals("ISHAVEITEM")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp2 = Integer.parseInt(s.substring(off, end));
			temp3 = 1;
			if (s.indexOf("@count", off) != -1) {
				off = s.indexOf("@count", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp3 = Integer.parseInt(s.substring(off, end));
			}
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(kind, temp2, temp3, temp, temp1, 13);
		} else if (inst.equals("LOSTITEM")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			temp1 = 1;
			if (s.indexOf("@count", off) != -1) {
				off = s.indexOf("@count", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp1 = Integer.parseInt(s.substring(off, end));
			}
			ins = new Instruction(kind, temp, temp1, 15);
		} else if (inst.equals("GETITEM")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			temp1 = 1;
			if (s.indexOf("@count", off) != -1) {
				off = s.indexOf("@count", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp1 = Integer.parseInt(s.substring(off, end));
			}
			ins = new Instruction(kind, temp, temp1, 17);
		} else if (inst.equals("ISHAVEMONEY")) {
			// off is still 0 here, so the first @beid is found from the line start; @money is also
			// searched from the start, so its position in the line does not matter.
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int count = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@money");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int offsets = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(count, kind, offsets, 14);
		} else if (inst.equals("NOKEYTIME")) {
			off = s.indexOf("@a", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int value = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(value, 58);
		} else if (inst.equals("ISHAVELEVEL")) {
			// The @level value is passed last, after the two @beid targets.
			off = s.indexOf("@level");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int para = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, temp1, para, 56);
		} else if (inst.equals("ISKILL")) {
			// @monster and @count are searched from the line start, and the two @beid values are
			// searched after @count; the count is passed last.
			off = s.indexOf("@monster");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@count");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int value = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp1 = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(kind, temp, temp1, value, 48);
		} else if (inst.equals("ISSMS")) {
			// The two @beid values are read from the line start in order, and @costid is searched
			// from the start independently.
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int count = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@beid", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int para = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@costid");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int key = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(count, para, key, 46);
		} else if (inst.equals("LOSTMONEY")) {
			off = s.indexOf("@money");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int money = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(money, 16);
		} else if (inst.equals("GETMONEY")) {
			off = s.indexOf("@money");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int money = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(money, 18);
		} else if (inst.equals("GAMEHINT")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@str");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			String ask = s.substring(off, end);
			ins = new Instruction(ask, kind, 21);
		} else if (inst.equals("SETMOTION")) {
			off = s.indexOf("@count");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int count = Integer.parseInt(s.substring(off, end));
			// anis stays null when @count is 0 or negative; the loop then does not run, so the
			// Instruction receives null.
			int anis[][] = null;
			if (count > 0)
				anis = new int[count][2];
			for (int i = 0; i < count; i++) {
				off = s.indexOf("@man", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				anis[i][0] = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@a", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				anis[i][1] = Integer.parseInt(s.substring(off, end));
			}

			ins = new Instruction(anis, 22);
		} else if (inst.equals("DELVECTOR")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int id = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@map", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int sence = Integer.parseInt(s.substring(off, end));
			// The triple is ordered map, type, id, the same order as the level, kind, id entries
			// the parsers read from removedObjects.
			int paras[] = {
					sence, kind, id
			};
			ins = new Instruction(null, paras, 23);
		} else if (inst.equals("RECVECTOR")) {
			off = s.indexOf("@type");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int id = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@map", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int sence = Integer.parseInt(s.substring(off, end));
			int paras[] = {
					sence, kind, id
			};
			ins = new Instruction(null, paras, 24);
		} else if (inst.equals("SENDMAN")) {
			// Groups of @man, @x, @y and @dir, with the same -1 and -99 substitutions as NPCMOVE;
			// the direction goes through temp3.
			Vector datas = new Vector(3);
			while (GameCanvas.enabled) {
				off = s.indexOf("@man", off);
				if (off == -1)
					break;
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int id = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@x", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int x = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@y", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int y = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@dir", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				temp3 = Integer.parseInt(s.substring(off, end));
				if (x == -1) {
					x = GameScreen.canvas.screenWidth / 2;
				} else if (x == -99) {
					x = jb.player.x;
				}
				if (y == -1) {
					y = GameScreen.canvas.screenHeight / 2;
				} else if (y == -99) {
					y = jb.player.y;
				}
				datas.addElement(new int[]{
						id, x, y, temp3
				});
			}
			int paras[][] = new int[datas.size()][4];
			for (int i = 0; i < paras.length; i++)
				paras[i] = (int[]) datas.elementAt(i);

			datas = null;
			ins = new Instruction(paras, 27);
		} else if (inst.equals("RELIVE")) {
			ins = new Instruction(28);
		} else if (inst.equals("CLEANPOINT")) {
			ins = new Instruction(38);
		} else if (inst.equals("GAMESTART")) {
			ins = new Instruction(39);
		} else if (inst.equals("GAMEOVER")) {
			ins = new Instruction(42);
		} else if (inst.equals("DELANI")) {
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int key = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(key, 44);
		} else if (inst.equals("PLAYANI")) {
			// Each group needs all eight fields in order. Because "@type" is also a prefix of
			// "@typeid", @type must come before @typeid in the text or its search would land on
			// @typeid.
			Vector datas = new Vector(3);
			while (GameCanvas.enabled) {
				off = s.indexOf("@id", off);
				if (off == -1)
					break;
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int snakeId = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@type", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int type = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@typeid", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int typeid = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@x", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int x = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@y", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int y = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@action", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int action = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@loop", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int loop = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@laststop", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int laststop = Integer.parseInt(s.substring(off, end));
				datas.addElement(new int[]{
						snakeId,
						type,
						typeid,
						x,
						y,
						action,
						loop,
						laststop
				});
			}
			int paras[][] = new int[datas.size()][8];
			for (int i = 0; i < paras.length; i++)
				paras[i] = (int[]) datas.elementAt(i);

			datas = null;
			ins = new Instruction(paras, 43);
		} else if (inst.equals("GAMESAVE")) {
			off = s.indexOf("@a", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int value = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(value, 40);
		} else if (inst.equals("WAIT")) {
			off = s.indexOf("@a", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 29);
		} else if (inst.equals("MONSTERITEM")) {
			// Groups of @id, @type, @tid and @rnd are collected until no further @id follows.
			Vector datas = new Vector(3);
			while (GameCanvas.enabled) {
				off = s.indexOf("@id", off);
				if (off == -1)
					break;
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int battleId = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@type", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int type = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@tid", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int tid = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@rnd", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				int rnd = Integer.parseInt(s.substring(off, end));
				datas.addElement(new int[]{
						battleId, type, tid, rnd
				});
			}
			int paras[][] = new int[datas.size()][4];
			for (int i = 0; i < paras.length; i++)
				paras[i] = (int[]) datas.elementAt(i);

			datas = null;
			ins = new Instruction(paras, 30);
		} else if (inst.equals("DELMONSTERITEM")) {
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int battleId = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(battleId, 31);
		} else if (inst.equals("ADDPOINT")) {
			off = s.indexOf("@type", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int kind = Integer.parseInt(s.substring(off, end));
			off = s.indexOf("@num", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int num = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(kind, num, 32);
		} else if (inst.equals("COUNTKILL")) {
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 33);
		} else if (inst.equals("DELCOUNTKILL")) {
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 34);
		} else if (inst.equals("COUNTTIME")) {
			off = s.indexOf("@id", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 35);
		} else if (inst.equals("DELCOUNTTIME")) {
			ins = new Instruction(36);
		} else if (inst.equals("QUAKE")) {
			off = s.indexOf("@a", off);
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			temp = Integer.parseInt(s.substring(off, end));
			ins = new Instruction(temp, 41);
		} else if (inst.equals("SETTASKMOTION")) {
			// Works like SETMOTION, but the second value of each pair comes from @tm instead of
			// @a.
			off = s.indexOf("@count");
			off = s.indexOf("=", off);
			off++;
			end = s.indexOf("|", off);
			int count = Integer.parseInt(s.substring(off, end));
			int anis[][] = null;
			if (count > 0)
				anis = new int[count][2];
			for (int i = 0; i < count; i++) {
				off = s.indexOf("@man", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				anis[i][0] = Integer.parseInt(s.substring(off, end));
				off = s.indexOf("@tm", off);
				off = s.indexOf("=", off);
				off++;
				end = s.indexOf("|", off);
				anis[i][1] = Integer.parseInt(s.substring(off, end));
			}

			ins = new Instruction(anis, 57);
		}
		// Returns null when no keyword matched.
		return ins;
	}
}
