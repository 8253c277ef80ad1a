public class NpcLoader
{
	static HighScore[] npcs;
	
	public NpcLoader()
	{
	
	}
	
	public static void loadNpcs()
	{
		String strNpcs = null;
		int npcCount = 0;
		int imagesTotal = 0;
		strNpcs = GameScreen.canvas.loadTextResource("/option/npc.txt");
		// The count value must end with "\r\n"; with bare "\n" line endings, endIdx is -1.
		int startIdx = strNpcs.indexOf("=", strNpcs.indexOf("@count"));
		int endIdx = strNpcs.indexOf("\r\n", startIdx);
		npcCount = Integer.parseInt(strNpcs.substring(startIdx + 1, endIdx));
		npcs = new HighScore[npcCount];
		for(int i = 0; i < npcCount; i++)
		{
			// each key is searched from the '=' of the previous entry
			startIdx = strNpcs.indexOf("=", strNpcs.indexOf("@npc", startIdx));
			endIdx = strNpcs.indexOf("|", startIdx);
			String npcName = strNpcs.substring(startIdx + 1, endIdx);
			startIdx = strNpcs.indexOf("=", strNpcs.indexOf("@ani", startIdx));
			endIdx = strNpcs.indexOf("|", startIdx);
			int npcAniIdx = Integer.parseInt(strNpcs.substring(startIdx + 1, endIdx));
			startIdx = strNpcs.indexOf("=", strNpcs.indexOf("@imgHead", startIdx));
			endIdx = strNpcs.indexOf("|", startIdx);
			String npcPic = strNpcs.substring(startIdx + 1, endIdx);
			npcs[i] = new HighScore();
			npcs[i].name = npcName;
			npcs[i].spriteIndex = npcAniIdx;
			npcs[i].headImage = npcPic;
		}

	}
	
}
