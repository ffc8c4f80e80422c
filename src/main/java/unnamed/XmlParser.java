/*
 * Parses XML from streams or strings with XmlPull into attribute maps, lists and trees. Each
 * public method builds its own namespace-aware parser, and no state is kept between calls, so the
 * single instance serves all callers. parsePacket walks a whole document and hands elements to
 * parseList or parseNode by the first letter of their name. Those two descend through
 * parseChildNode and parseValue, and each stops on the end tag of the element it started from.
 * Failures are printed and turned into a null result.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	
	private static XmlParser INSTANCE = new XmlParser();
	
	private XmlParser(){	}
	
	public static XmlParser getInstance(){
		return INSTANCE;
	}
	
	
	/**
	 * Finds the first matchTag element that has an attribute value equal to matchValue. It then
	 * returns one attribute map per start tag inside that element, in document order, and stops at
	 * the next matchTag end tag. For example, <a id='x'><b k='1'/><c/></a> with a and x gives
	 * [{k=1}, {}]. Returns null when no element matches.
	 */
	public ArrayList<HashMap<String,String>> parseMatchingElements(
			InputStream is, String matchTag, String matchValue){
		ArrayList<HashMap<String,String>> nodes = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();
			HashMap<String,String> map;
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_TAG:
					if(parser.getName().equals(matchTag)){
						map = new HashMap<String,String>();
						for(int idx=0;idx<parser.getAttributeCount(); idx++){
							map.put(parser.getAttributeName(idx), parser.getAttributeValue(idx));
						}
						// The matching element's own attributes are not stored. A further matching
						// element inside it starts a new list.
						if(map.values().contains(matchValue)){
							// start collecting every element inside the matching tag
							nodes = new ArrayList<HashMap<String, String>>();
							evtType = parser.next();
							continue;
						}
					}
					if(nodes != null){
						map = new HashMap<String,String>();
						for(int idx=0;idx<parser.getAttributeCount(); idx++){
							map.put(parser.getAttributeName(idx), parser.getAttributeValue(idx));
						}
						nodes.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals(matchTag) && nodes != null){
						return nodes;
					}
					break;
				}
				evtType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			nodes = null;
		}
		return nodes;
	}
	
	/**
	 * nodes is created at START_DOCUMENT, the parser's first event, so a successful parse gives a
	 * list, empty when no element is named matchTag. Nested matches are included, and an element
	 * without attributes adds an empty map.
	 */
	public ArrayList<HashMap<String,String>> parseElements(InputStream is, String matchTag){
		ArrayList<HashMap<String,String>> nodes = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int evtType = parser.getEventType();
			HashMap<String,String> map;
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:
					nodes = new ArrayList<HashMap<String, String>>();
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals(matchTag)){
						map = new HashMap<String,String>();
						for(int idx=0;idx<parser.getAttributeCount(); idx++){
							map.put(parser.getAttributeName(idx), parser.getAttributeValue(idx));
						}
						nodes.add(map);
					}
					break;
				}
				evtType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			nodes = null;
		}
		return nodes;
	}
	
	/**
	 * Does the same walk as parseElements, reading from a String instead of a UTF-8 stream.
	 */
	public ArrayList<Map<String,String>> parseElementsFromString(String xml, String matchTag){
		ArrayList<Map<String,String>> nodes = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int evtType = parser.getEventType();
			Map<String,String> map;
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:
					nodes = new ArrayList<Map<String,String>>();
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals(matchTag)){
						map = new HashMap<String,String>();
						for(int idx=0;idx<parser.getAttributeCount(); idx++){
							map.put(parser.getAttributeName(idx), parser.getAttributeValue(idx));
						}
						nodes.add(map);
					}
					break;
				}
				evtType = parser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			nodes = null;
		}
		return nodes;
	}
	
	
	/**
	 * 必须注意的是该函数尚不能特别适用于:
	 * 具有 '<e>tag1<sub>tag2</sub></e>'这样结构的XML数据
	 * example.
	 * '
	 * <?xml version='1.0'?>
	 * <Packet Cmd='1001'>
	 * <list0>
	 *      <node0>
	 *         <root>L3</root>
	 *         <ch1>L2<sub>L1</sub></ch1>
	 *         <ch2>R2<su>R1</su></ch2>
	 *         <test attr='1'><a1>A1</a1><a2>A2</a2></test>
	 *      </node0>
	 * </list0>
	 * </Packet>
	 * '
	 */
	public ResultHolder parsePacket(String xml){
		ResultHolder ret = null;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			
			int evtType = parser.getEventType();
	        while(evtType != XmlPullParser.END_DOCUMENT){
	        	switch(evtType){
	        	case XmlPullParser.START_DOCUMENT:
					ret = new ResultHolder(); break;
	        	case XmlPullParser.START_TAG:
					// Checks run in this order: Packet, then names starting with 'o' (trees), then
					// names starting with 'l' (lists). Any other element only adds its attributes
					// as strings. The ResultHolder already exists from START_DOCUMENT.
					if("Packet".equals(parser.getName())){
						int tokenNum = parser.getAttributeCount();
						int first = 0;
						// Cmd goes to status only when it is the first attribute; in any other
						// position it is stored as an ordinary string.
						if(tokenNum > 0 && "Cmd".equals(parser.getAttributeName(0))){
							ret.status = parser.getAttributeValue(0);
							first = 1;
						}
						for(int i=first;i<tokenNum;i++)
							ret.putString(parser.getAttributeName(i), parser.getAttributeValue(i));
					}else if(parser.getName().indexOf('o') == 0){	//parse tree
						String nodeName = parser.getName();
						// nextTag skips whitespace to the first child, which becomes the tree's
						// root; the 'o' element's own attributes are not kept.
						parser.nextTag();
						ret.putTree(nodeName, parseNode(parser));
					}else if(parser.getName().indexOf('l') == 0){	//parse list
						ret.putList(parser.getName(), parseList(parser));
					}else{
						int tokenCount = parser.getAttributeCount();
						if(tokenCount > 0){
							for(int i=0;i<tokenCount;i++){
								ret.putString(parser.getAttributeName(i), parser.getAttributeValue(i));
							}
						}
					}
				}
	        	evtType = parser.next();
	        }
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Adds parseValue of every start tag until the end tag that has the list's name, descendants
	 * included, in one flat list. For list0 in the example above, the list holds node0, root, ch1,
	 * sub, ch2, su, {attr=1, tag=test}, a1 and a2. Text content is never read.
	 */
	@SuppressWarnings("unchecked")
	private List parseList(XmlPullParser parser) throws IOException, XmlPullParserException{
		String endTag = parser.getName();
		parser.next();
		List ret = new ArrayList();
		while(!(endTag.equals(parser.getName()) && parser.getEventType() == XmlPullParser.END_TAG)){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				ret.add(parseValue(parser));
			}
			parser.next();
		}
		return ret;
	}
	
	/**
	 * Called on the root's start tag. parseValue gives the root's value, and each child start tag
	 * below it becomes a subtree through parseChildNode, which returns on that child's end tag.
	 */
	private Tree parseNode(XmlPullParser parser) throws IOException, XmlPullParserException{
		String rootTag = parser.getName();
		Tree ret = new Tree();
		TreeNode rootNode = new TreeNode(parseValue(parser));
		ret.setRoot(rootNode);
		parser.next();
		while(!(rootTag.equals(parser.getName()) && parser.getEventType() == XmlPullParser.END_TAG)){
			// Text and white space between the children are skipped.
			if(parser.getEventType() == XmlPullParser.START_TAG){
				rootNode.addChild(parseChildNode(parser));
			}
			parser.next();
		}
		return ret;
	}
	
	/**
	 * Starts on a start tag, whose value becomes cur. Deeper start tags become its children
	 * through recursion. The loop ends on the matching end tag and leaves the parser there for the
	 * caller's next().
	 */
	@SuppressWarnings("unchecked")
	private TreeNode parseChildNode(XmlPullParser parser) throws IOException, XmlPullParserException{
		String parentTag = parser.getName();
		int evType = parser.getEventType();
		TreeNode cur = null;
		while(!(parentTag.equals(parser.getName()) && parser.getEventType() == XmlPullParser.END_TAG)){
			if(evType == XmlPullParser.START_TAG){
				if(parentTag.equals(parser.getName())){
					cur = new TreeNode(parseValue(parser));
				}else{
					cur.addChild(parseChildNode(parser));
				}
			}
			evType = parser.next();
		}
		return cur;
	}
	
	/**
	 * An element with attributes yields a map of them plus a "tag" entry holding its name, which
	 * replaces any attribute named tag. An element without attributes yields just its name. For
	 * example, <test attr='1'> gives {attr=1, tag=test} and <root> gives "root".
	 */
	@SuppressWarnings("unchecked")
	private Object parseValue(XmlPullParser parser){
		int tokenNum = parser.getAttributeCount();
		Object ret = null;
		if(tokenNum > 0){
			ret = new HashMap();
			for(int idx=0;idx<tokenNum;idx++){
				((Map)ret).put(parser.getAttributeName(idx), parser.getAttributeValue(idx));
			}
			((Map)ret).put("tag", parser.getName());
		}else{
			ret = parser.getName();
		}
		return ret;
	}
}
