/*
 * Reads the bundled AreaList.xml asset, a run of key and string elements, to list the state names
 * and the areas filed under one state. Each method opens and parses the asset afresh. Each returns
 * null on a read or parse error.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AreaListParser {
	
	/**
	 * 只提取AreaList.xml中state键对应的字符串
	 */
	public List<String> getStateNames(Context context){
		List<String> states = new ArrayList<String>();
		try (InputStream in = context.getAssets().open("AreaList.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			boolean stateElem = false;
	        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
	        	 if (parser.getEventType() == XmlPullParser.START_TAG){
	        		String nodeName = parser.getName();
	        		// A key whose text is "state" marks the next string element as a state name.
	        		// parser.next() steps onto the key's text; an empty key yields null text,
	        		// which does not match.
	        		if("key".equals(nodeName)){
	        			parser.next();
	        			if("state".equals(parser.getText())){
	        				stateElem = true;
	        			}
	        		}else if("string".equals(nodeName) && stateElem){
	        			parser.next();
	        			states.add(parser.getText());
	        			stateElem = false;
	        		}
	        	 }
	        	 parser.next();
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			states = null;
		}catch(IOException ioe){
			ioe.printStackTrace();
			states = null;
		}
		return states;
	}
	
	/**
	 * Finds the state string equal to state, then collects the text of every later string element,
	 * whatever key comes before it, until the next "state" key. For example, state A, a1, a2,
	 * state B gives [a1, a2] for "A". A null state throws inside the try and null is returned.
	 */
	public List<String> getAreasOfState(String state, Context context){
		List<String> areas = new ArrayList<String>();
		try (InputStream in = context.getAssets().open("AreaList.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			boolean stateElem = false;
			boolean extractState = false;
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				if(parser.getEventType() == XmlPullParser.START_TAG){
					String nodeName = parser.getName();
					if("key".equals(nodeName)){
						parser.next();
						if("state".equals(parser.getText())){
							if(extractState){
								break;
							}
							stateElem = true;
						}
					}else if("string".equals(nodeName) && stateElem){
						parser.next();
						stateElem = false;
						extractState = state.equals(parser.getText());
					}else if("string".equals(nodeName) && extractState){
						parser.next();
						areas.add(parser.getText());
					}
				}
				parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			areas = null;
		}
		return areas;
	}
}
