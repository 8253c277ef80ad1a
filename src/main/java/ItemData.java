/*
 * Loads the item configuration text into static per-category tables, then answers lookups,
 * description strings, stat totals and icon drawing for Item objects by indexing those tables with
 * the item's type and variant. loadItemConfig must run before anything else, since every other
 * method reads itemTypes, and parseItemEntry also needs unitPrice and the category's column set by
 * parseItemType. The configuration is one string of "@key=value|" fields walked with a moving
 * cursor, so the order of sections and keys matters. An item's stats are its entry's magic array
 * plus any attached attributes flagged 1, and getItemStats adds growth from variant and quantity
 * on top of that.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 物品数据：
 * 1. 解析并管理物品配置
 * 2. 构造Item实例
 * 3. 提供物品属性与描述
 */
public class ItemData {
    //数据---------------------------------------------------------------------------------------------------------
	static MenuEntry[] itemTypes;           //物品分类
	static String itemImagePath;            //物品图片路径
	/**
	 * Multiplies stat sums when parseItemEntry computes a default price for categories with column
	 * 0 or 1.
	 */
	static int unitPrice;                   //单价
	static String[] shopNames;              // 商店名称
	/**
	 * shopItemIds[shop] holds the item ids listed for that shop, in the order they appear in the
	 * file.
	 */
	static int[][] shopItemIds;
	//图片-----------------------------------------------------------------------------------------------------------
	private static Image weaponIcon = null;
	//方法-----------------------------------------------------------------------------------------------------------
	//读取-----------------------------------------------------------------------------------------------------------
	/**解析物品数据文件*/
	static void loadItemConfig(){
		
		//读取
		String s=GameScreen.canvas.loadTextResource("/option/itemValue.txt");
		// The cursor i is shared by every section, and later searches start from it, so repeated
		// keys such as @shopName and @typeName are found one after another in file order.
		int i=0;//分区开始
		int j=0;//分区结束
		
		//物品种类数量
		i=s.indexOf("=",s.indexOf("@typeCount"))+1;
		// Each header value runs from just after the '=' following its key up to the next '|'; for
		// example "@typeCount=3|" sizes itemTypes to 3.
		itemTypes=new MenuEntry[Integer.parseInt(s.substring(i,s.indexOf("|",i)).toString())];
		
		// 物品图片路径
		i = s.indexOf("=", s.indexOf("@itemImg")) + 1;
		itemImagePath = s.substring(i, s.indexOf("|", i)).toString();
		
		// 单价
		i = s.indexOf("=", s.indexOf("@unitPrice")) + 1;
		unitPrice = Integer.parseInt(s.substring(i, s.indexOf("|", i)).toString());
		
		// 商店数量
		i = s.indexOf("=", s.indexOf("@shopcount")) + 1;
		int shopCount = Integer.parseInt(s.substring(i, s.indexOf("|", i)).toString());
		shopNames = new String[shopCount];
		shopItemIds = new int[shopCount][];
		// Each shop block is searched forward from the previous match, so shop blocks are read in
		// the order they appear.
		for(int indx = 0 ; indx < shopCount ; indx++){
			// 商店名称
			i = s.indexOf("=", s.indexOf("@shopName", i)) + 1;
			j = s.indexOf("|", i);
			shopNames[indx] = s.substring(i, j).toString();
			// 商店物品数量
			i = s.indexOf("=", s.indexOf("@idCount", i)) + 1;
			j = s.indexOf("|", i);
			int shopIdCount = Integer.parseInt(s.substring(i, j).toString());
			shopItemIds[indx] = new int[shopIdCount];
			// 商店物品ID
			i = s.indexOf("=", s.indexOf("@id", i)) + 1;
			// With a single id the value ends at '|', otherwise each id ends at ','; for example
			// "@id=5,8,9|" with idCount 3 parses 5, then 8, then 9 up to the '|'.
			j = shopItemIds[indx].length - 1 == 0 ? s.indexOf("|", i) : s.indexOf(",", i);
			shopItemIds[indx][0] = Integer.parseInt(s.substring(i, j).toString());
			for(int y = 1 ; y < shopItemIds[indx].length ; y++){
				i = j + 1;
				j = y == shopItemIds[indx].length - 1 ? s.indexOf("|", i) : s.indexOf(",", i);
				shopItemIds[indx][y] = Integer.parseInt(s.substring(i, j).toString());
			}
		}
		
		//分类信息
		for(int indx=0;indx<itemTypes.length;indx++){
			
			//@typeName
			i=s.indexOf("@typeName",i);
			// Each category and item record runs to the next "\r\n". The category line is parsed
			// first because parseItemType creates the items array that the inner loop sizes itself
			// by.
			j=s.indexOf("\r\n",i);
			parseItemType(s.substring(i,j).toString(),indx);
		
			//@name
			for(int y=0;y<itemTypes[indx].items.length;y++){
				// Item lines follow their category line, and setting i to j moves the search past
				// the line just read.
				i=s.indexOf("@name",i);
				j=s.indexOf("\r\n",i);
				parseItemEntry(s.substring(i,j).toString(),indx,y);
				i=j;
			}//物品信息
			i=j;
		}
		
	}
	
	/** 解析物品信息*/
	public static void parseItemEntry(String a_strInfo,int a_iType,int a_iIndex) {
		
		int m_iStart=0;//分区开始
		int m_iEnd=0;//分区结束
		
		//分区信息
		int m_iLimitLV=-1;//等级限制
		// These defaults stay in effect when an optional key (@liml, @imgID, @unshow, @useCount,
		// @price) is absent: no level limit (-1), no image (-1), visible, one use, price 0.
		int m_iEle=1;//物品种类
		int m_iAni=-1;//物品图片位置
		boolean m_bUnderStand=true;
		int[] attri=new int[7];//属性
		int m_iMoney=0;//购买价格
		int m_iSkillLV=1;//使用次数
		int m_iTeamEffect=0;
		
		String e_sName;//物品名称
		String e_sInfo;//介绍
		
		//读取
		//物品名称
		m_iStart=a_strInfo.indexOf("=",a_strInfo.indexOf("@name"))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		e_sName=a_strInfo.substring(m_iStart,m_iEnd).toString();
		
		//限制等级
		m_iStart=a_strInfo.indexOf("@liml");
		if(m_iStart!=-1){
			m_iStart=a_strInfo.indexOf("=",m_iStart)+1;
			m_iEnd=a_strInfo.indexOf("|",m_iStart);
			m_iLimitLV=Integer.parseInt(a_strInfo.substring(m_iStart, m_iEnd).toString());
		}
		
		//性质
		m_iStart=a_strInfo.indexOf("=",a_strInfo.indexOf("@type"))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_iEle=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
		
		//图片编号
		m_iStart=a_strInfo.indexOf("@imgID");
		if(m_iStart!=-1){
			m_iStart=a_strInfo.indexOf("=",m_iStart)+1;
			m_iEnd=a_strInfo.indexOf("|",m_iStart);
			m_iAni=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
		}
		
		//类别3、4之外
		if( itemTypes[a_iType].column!=3&& itemTypes[a_iType].column!=4){
			//不显示
			if(a_strInfo.indexOf("@unshow")!=-1){
				m_bUnderStand=false;
			}
			
			//加载属性
			m_iStart=a_strInfo.indexOf("=",a_strInfo.indexOf("@att"))+1;
			// @att holds exactly seven comma-separated integers, and the seventh ends at '|'.
			m_iEnd=a_strInfo.indexOf(",",m_iStart);
			attri[0]=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
			for(int i=1;i<7;i++){
				m_iStart=m_iEnd+1;
				if(i==6){
					m_iEnd=a_strInfo.indexOf("|",m_iStart);
				}else{
					m_iEnd=a_strInfo.indexOf(",",m_iStart);
				}
				attri[i]=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
			}
			
			//使用次数
			m_iStart=a_strInfo.indexOf("@useCount");
			if(m_iStart!=-1){
				m_iStart=a_strInfo.indexOf("=",m_iStart)+1;
				m_iEnd=a_strInfo.indexOf("|",m_iStart);
				m_iSkillLV=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
			}
			
			//售价
			if(itemTypes[a_iType].column==0){
				// For column 0, price = (attri[2..6] summed) * unitPrice; for example stats
				// 0,0,5,3,0,0,2 with unitPrice 10 give 100. For column 1, price = attri[0]/6 +
				// attri[1]/4 + sum*unitPrice*3/2 in integer math; for example hp 60, mp 40, sum 4
				// and unitPrice 10 give 10+10+60 = 80.
				m_iMoney=(attri[2]+attri[3]+attri[4]+attri[5]+attri[6])*unitPrice;
			}else if(itemTypes[a_iType].column==1){
				m_iMoney=attri[0]/6+attri[1]/4+(attri[2]+attri[3]+attri[4]+attri[5]+attri[6])*unitPrice*3/2;
			}
		}
		
		// 优先级高
		if(a_strInfo.indexOf("@price") != -1){
			// An explicit @price replaces any computed price. The search starts at m_iEnd, the end
			// of the last field read.
			m_iStart = a_strInfo.indexOf("=", a_strInfo.indexOf("@price", m_iEnd)) + 1;
			m_iEnd = a_strInfo.indexOf("|", m_iStart);
			m_iMoney = Integer.parseInt(a_strInfo.substring(m_iStart, m_iEnd).toString());
		}
		
		// 介绍
		m_iStart = a_strInfo.indexOf("=", a_strInfo.indexOf("@intro")) + 1;
		m_iEnd = a_strInfo.indexOf("|", m_iStart);
		e_sInfo = a_strInfo.substring(m_iStart, m_iEnd).toString();
		
		//赋值
		itemTypes[a_iType].items[a_iIndex]=new ActorData();
		itemTypes[a_iType].items[a_iIndex].name=e_sName;
		itemTypes[a_iType].items[a_iIndex].levelLimit=m_iLimitLV;
		itemTypes[a_iType].items[a_iIndex].element=m_iEle;
		itemTypes[a_iType].items[a_iIndex].ani=m_iAni;
		itemTypes[a_iType].items[a_iIndex].path=e_sInfo;
		itemTypes[a_iType].items[a_iIndex].price=m_iMoney;
		if(itemTypes[a_iType].column!=3&& itemTypes[a_iType].column!=4){
			itemTypes[a_iType].items[a_iIndex].forSale=m_bUnderStand;
			itemTypes[a_iType].items[a_iIndex].socketCount=m_iTeamEffect;
			// attri is a fresh array in every call, so each entry owns its own stats array.
			// socketCount is always 0 from this parser.
			itemTypes[a_iType].items[a_iIndex].magic=attri;
			itemTypes[a_iType].items[a_iIndex].useCount=m_iSkillLV;
			itemTypes[a_iType].items[a_iIndex].type=a_iType;//种类
			itemTypes[a_iType].items[a_iIndex].variant=a_iIndex;//名称序号
		}
		
	}
		
	/** 解析物品种类信息*/
	public static void parseItemType(String a_strInfo,int a_iIndex){
		int m_iStart=0;//分区开始
		int m_iEnd=0;//分区结束
		
		// 分区信息
		String m_sName;// 种类名称
		int m_iNum;// 种类数量
		int m_iColumn;// 高级类别
		String m_smImgPath;//图片存放路径
		int m_iSMImgID;//文件标号
		int m_iShow;// 显示方式
		
		//读取
		//项目名称
		m_iStart=a_strInfo.indexOf("=",a_strInfo.indexOf("@typeName",m_iEnd))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_sName=a_strInfo.substring(m_iStart,m_iEnd).toString();
		
		//数量
		m_iStart=a_strInfo.indexOf("=",a_strInfo.indexOf("@count",m_iStart))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_iNum=Integer.parseInt(a_strInfo.substring(m_iStart, m_iEnd).toString());
		
		//高级类别
		m_iStart=a_strInfo.indexOf("=", a_strInfo.indexOf("@type",m_iStart))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_iColumn=Integer.parseInt(a_strInfo.substring(m_iStart,m_iEnd).toString());
		
		//图片显示方式
		m_iStart=a_strInfo.indexOf("=", a_strInfo.indexOf("@tCount",m_iStart))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_iShow = Integer.parseInt(a_strInfo.substring(m_iStart, m_iEnd).toString());
		//图片路径
		m_smImgPath=null;
		m_iStart=a_strInfo.indexOf("@imgSrc",m_iStart);
		if(m_iStart!=-1){
			m_iStart=a_strInfo.indexOf("=", m_iStart)+1;
			m_iEnd=a_strInfo.indexOf("|",m_iStart);
			m_smImgPath=a_strInfo.substring(m_iStart, m_iEnd).toString();
		}
		
		//图片标号
		m_iStart=a_strInfo.indexOf("=", a_strInfo.indexOf("@imgID",m_iStart))+1;
		m_iEnd=a_strInfo.indexOf("|",m_iStart);
		m_iSMImgID=Integer.parseInt(a_strInfo.substring(m_iStart, m_iEnd).toString());
		
		// Stored as: column from @type, text from the image path (null if absent), row from the
		// @imgID frame, index from @tCount. The items array is sized from @count and filled later
		// by parseItemEntry.
		itemTypes[a_iIndex]=new MenuEntry();
		itemTypes[a_iIndex].title=m_sName;
		itemTypes[a_iIndex].items=new ActorData[m_iNum];
		itemTypes[a_iIndex].column=m_iColumn;
		itemTypes[a_iIndex].text=m_smImgPath;
		itemTypes[a_iIndex].row=m_iSMImgID;
		itemTypes[a_iIndex].index=m_iShow;
		
	}
	//实例构造---------------------------------------------------------------------------------------------------------
	/**
	 * 构造物品实例
	 * @param a_iType    物品类型
	 * @param a_iName    物品序号
	 * @return Item实例
	 */
	public static Item createItemInstance( int a_iType, int a_iName) {
	    return new Item(a_iType, a_iName);
	}
	//描述---------------------------------------------------------------------------------------------------------
	
	/**
	 * 获得当前物品的描述信息，以便于显示
	 */
	public static String describeItem(Item item){
		// Builds one display string in which each part opens with '@' or '#' and closes with '&'
		// (column 1 uses "/ " between stats instead). The name and intro always come first.
		int m_iTemp=0;
		//初始化
		StringBuffer a_strEntry=new StringBuffer("@");
		ActorData m_cItemData=getItemSpecOf(item);
		
		a_strEntry.append(m_cItemData.name);//名称
        a_strEntry.append("&@");
        a_strEntry.append(getItemSpecOf(item).path);//介绍
        a_strEntry.append("&");
        
        //信息
        switch(itemTypes[item.type].column){
        case 0:
        	//武器
        	//限制等级
        	a_strEntry.append("#武器等级限制 ：/");
        	a_strEntry.append(m_cItemData.levelLimit);
        	a_strEntry.append("&");
        	m_iTemp=0;
        	// Lists only nonzero stats, taken from getItemStat, so bonuses from attached
        	// attributes are included.
        	for(int i=0;i<7;i++){
        		m_iTemp=getItemStat(item,i);
        		if(m_iTemp!=0){
        			switch(i){
        			case 0:
        				a_strEntry.append("@增加血量：/");
        				break;
        			case 1:
        				a_strEntry.append("@增加魔量：/");
        				break;
        			case 2:
        				a_strEntry.append("@物理攻击力：/");
        				break;
        			case 3:
        				a_strEntry.append("@物理防御力：/");
        				break;
        			case 4:
        				a_strEntry.append("#魔法攻击力：/");
        				break;
        			case 5:
        				a_strEntry.append("@魔法防御力：/");
        				break;
        			case 6:
        				a_strEntry.append("@幸运：/");
        				break;
        			}
        			a_strEntry.append(m_iTemp);
        			a_strEntry.append("&");
        		}
        	}
        	break;
        case 1:
        	for(int i=0;i<7;i++){
        		m_iTemp=getItemStat(item,i);
        		if(m_iTemp!=0){
        			switch(i){
        			case 0:
        				a_strEntry.append("@增加血量：/&");
        				break;
        			case 1:
        				a_strEntry.append("@增加魔量：/&");
        				break;
        			case 2:
        				a_strEntry.append("@物理攻击力：/");
        				break;
        			case 3:
        				a_strEntry.append("@物理防御力：/");
        				break;
        			case 4:
        				a_strEntry.append("@魔法攻击力：/");
        				break;
        			case 5:
        				a_strEntry.append("@魔法防御力：/");
        				break;
        			case 6:
        				a_strEntry.append("@几率增加：/");
        				break;
        			}
        			a_strEntry.append(m_iTemp);
        			a_strEntry.append("/ ");
        		}
        	}
        	break;
        case 2:
        	//等级
        	if(item.variant!=0){
        		a_strEntry.append("@等级 ：/");
        		a_strEntry.append(item.quantity);
        		a_strEntry.append("&");
        	}
        	//能量
        	a_strEntry.append("@能量 ：/");
        	a_strEntry.append(item.count);
        	a_strEntry.append("^/*");
        	a_strEntry.append((item.quantity-1)*10+20);
        	a_strEntry.append("/&");
        	
        	for(int i=0;i<7;i++){
        		// Column 2 uses the levelled values from getItemStats rather than the raw
        		// per-index stats.
        		m_iTemp=getItemStats(item)[i];
        		if(m_iTemp!=0){
        			switch(i){
        			case 0:
        				a_strEntry.append("@增加血量：/");
        				break;
        			case 1:
        				a_strEntry.append("@增加魔量：/");
        				break;
        			case 2:
        				a_strEntry.append("@物理攻击力：/");
        				break;
        			case 3:
        				a_strEntry.append("@物理防御力：/");
        				break;
        			case 4:
        				a_strEntry.append("@魔法攻击力：/");
        				break;
        			case 5:
        				a_strEntry.append("@魔法防御力：/");
        				break;
        			case 6:
        				a_strEntry.append("@幸运：/");
        				break;
        			}
        			a_strEntry.append(m_iTemp);
        			a_strEntry.append("&");
        		}
        	}
        	break;
        }//switch物品使用种类情况
		return a_strEntry.toString();	
	}
	
	//将物品属性加到角色上
	public static void applyItemStats(ActorData m_oItem,Ghost a_oFighter){
		// Only the first six stats are added; index 6 is not applied to the fighter. Afterwards hp
		// and mp are capped at their maximums, and the other stats are added without bounds.
		a_oFighter.hp+=m_oItem.magic[0];
		a_oFighter.mp+=m_oItem.magic[1];
		a_oFighter.attack+=m_oItem.magic[2];
		a_oFighter.defense+=m_oItem.magic[3];
		a_oFighter.magicAttack+=m_oItem.magic[4];
		a_oFighter.magicDefense+=m_oItem.magic[5];
		if(a_oFighter.mp>a_oFighter.maxMp){
			a_oFighter.mp=a_oFighter.maxMp;
		}
		if(a_oFighter.hp>a_oFighter.maxHp){
			a_oFighter.hp=a_oFighter.maxHp;
		}
	}
	
	public static ActorData getItemSpecOf(Item item){
		return itemTypes[item.type].items[item.variant];
	}

	/**构造物品*/
	public static Item newInstanceOf(ActorData a_AilmentData) {
		// Relies on the entry's type and variant, which parseItemEntry sets only for columns other
		// than 3 and 4.
		return new Item(a_AilmentData.type, a_AilmentData.variant);
	}
	
	//绘制物品图标
	public static void drawItem(Item m_oItem,Graphics g,int x,int y,boolean a_bNum){
		weaponIcon = ImageUtil.loadImage(weaponIcon, "/itempng/weaponicon.png");
		// A category's own icon sheet is loaded once, from the path stored in text, and kept in
		// icon.
		if (itemTypes[m_oItem.type].icon == null && itemTypes[m_oItem.type].text != null) {
			itemTypes[m_oItem.type].icon = ImageUtil.loadImage(itemTypes[m_oItem.type].icon, itemTypes[m_oItem.type].text);
		}
		// Falls back to the shared weaponIcon sheet at the category's row frame when the category
		// has no sheet or the entry's ani is negative.
		if (itemTypes[m_oItem.type].icon == null) {
			ImageUtil.drawFrame(g, weaponIcon, x, y, 16, 16, itemTypes[m_oItem.type].row);
		}else if (itemTypes[m_oItem.type].items[m_oItem.variant].ani >= 0) {
			ImageUtil.drawFrame(g, itemTypes[m_oItem.type].icon, x,y, 16, 16, itemTypes[m_oItem.type].items[m_oItem.variant].ani);
		} else {
			ImageUtil.drawFrame(g, weaponIcon, x, y, 16, 16, itemTypes[m_oItem.type].row);
		}
		// Quantity is overlaid for categories whose column is not 0, right-aligned at 7 pixels per
		// character; for example "12" starts at x+2.
		if(itemTypes[m_oItem.type].column!=0&&a_bNum){
			String m_sNum=String.valueOf(m_oItem.quantity)+"";
			ImageUtil.drawText(g, x+16-7*m_sNum.length(), y+16-7, m_sNum, 0, false);
		}
	}

	public static ActorData getItemSpec(int a_iType, int a_iName) {
		return itemTypes[a_iType].items[a_iName];
	}

	public static int[] getItemStats(Item item) {
		int m_iLevel;
		// Growth step per level: variant 0 does not grow; variants 1, 4, 7... step 1; variants 2,
		// 5... step 2; variants 3, 6... step 4.
		if(item.variant==0){
			//无法升级
			m_iLevel=-1;
		}else{
			if((item.variant-1)%3==0){
				m_iLevel=1;
			}else{
				m_iLevel=2*((item.variant-1)%3);
			}
		}
		int[] m_iValue=new int[7];
		m_iValue[0]=getItemStat(item,0);
		m_iValue[1]=getItemStat(item,1);
		m_iValue[2]=getItemStat(item,2);
		m_iValue[3]=getItemStat(item,3);
		m_iValue[4]=getItemStat(item,4);
		m_iValue[5]=getItemStat(item,5);
		m_iValue[6]=getItemStat(item,6);
		if (m_iLevel != -1) {
			// Each quantity level above 1 adds step plus a bonus (0 for n 1-3, 1 for n 4-6, 2 for
			// n 7-9, 0 beyond) to stats 2-6, and only to those already nonzero. For example,
			// variant 2 at quantity 5 gains 2+2+2+3 = 9.
			for (int n = 1; n < item.quantity; n++) {
				int m_iNumUp=0;
				if(n<4){
					m_iNumUp=0;
				}else if(n<7){
					m_iNumUp=1;
				}else if(n<10){
					m_iNumUp=2;
				}
				if(m_iValue[2]!=0){
					m_iValue[2] += m_iLevel + m_iNumUp;
				}
				if(m_iValue[3]!=0){
					m_iValue[3] += m_iLevel + m_iNumUp;
				}
				if(m_iValue[4]!=0){
					m_iValue[4] += m_iLevel + m_iNumUp;
				}
				if(m_iValue[5]!=0){
					m_iValue[5] += m_iLevel + m_iNumUp;
				}
				if(m_iValue[6]!=0){
					m_iValue[6] += m_iLevel + m_iNumUp;
				}
			}
		}
		 return m_iValue;
	}

	/**返回物品属性*/
	public static int getItemStat(Item item,int n) {
		// Starts from the base entry's stat. Each attribute row is [type, variant, flag], and only
		// rows whose flag is 1 add that entry's stat.
		int m_eP=itemTypes[item.type].items[item.variant].magic[n];
		if(item.attributes!=null){
			for(int i=0;i<item.attributes.length;i++){
				if(item.attributes[i][2]==1){
					m_eP+=itemTypes[item.attributes[i][0]].items[item.attributes[i][1]].magic[n];
				}
			}
		}
		return m_eP;
	}
	
	//清理---------------------------------------------------------------------------------------------------------
	 public static void clearItemIcons() {
	        // Dropping the cached sheets makes the next drawItem load them again.
	        for (int i = 0; i < itemTypes.length; i++) {
	            if (itemTypes[i].icon != null) {
	                itemTypes[i].icon = null;
	            }
	        }
	        weaponIcon = null;
	    }
}
