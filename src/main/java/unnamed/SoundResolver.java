/*
 * Maps a word to a bundled mp3 path by looking it up among the Sound/R.Wp.xml elements selected by
 * a tag name.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SoundResolver {
	
	private Resources resources;
	
	public SoundResolver(Context context){
		this(context.getResources());
	}
	
	public SoundResolver(Resources aResources){
		this.resources = aResources;
	}
	
	public String getSoundPath(String matchRule, String forWord){
		String soundPath = null;
		HashMap<String,String> wordEntry = findWordEntry(matchRule, forWord);
		if(wordEntry != null){
			String soundName = wordEntry.get("Name");
			String path = wordEntry.get("Path");
			int idx;
			// The folder comes from the last backslash-separated segment of Path. With Name n,
			// "x\ProblemResult" gives Sound/ProblemResult/n.mp3 and any other segment gives
			// Sound/Wp/n.mp3. A Path with no backslash leaves the result null.
			if((idx = path.lastIndexOf('\\')) != -1){
				String frameName = path.substring(idx+1);
				if(frameName.equals("ProblemResult")){
					soundPath = "Sound/ProblemResult/"+soundName+".mp3";
				}
				else{
					soundPath = "Sound/Wp/"+soundName+".mp3";
				}
			}
		}
		return soundPath;
	}

	private HashMap<String,String> findWordEntry(String matchRule, String forWord){
		HashMap<String,String> ret = null;
		try {
			ArrayList<HashMap<String, String>> nodes = 
					XmlParser.getInstance().parseElements(resources.getAssets().open("Sound/R.Wp.xml"), matchRule);
			for(HashMap<String,String> m: nodes){
				String textValue = m.get("Text");
				// startsWith also covers equality, so the first element in document order whose
				// Text begins with forWord wins.
				if(textValue != null 
						&& (textValue.equals(forWord) || textValue.startsWith(forWord))){
					ret = m;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
