/*
 * Holds the app's fixed string values: an apk file name, a client id, a tag key, relative server
 * paths grouped by feature area in nested static classes, message and preference key names, and
 * two int codes. Nothing here runs logic, so there is no call order to keep, except that URL.BASE
 * is the one mutable field and starts as null. Most paths start with a slash and have no trailing
 * one, so joining a prefix and a path gives exactly one slash between segments. For example,
 * "/user/auth" plus "/login" gives "/user/auth/login".
 */
package com.solmeza.mfqq.common;

/**
 * Serves only as a namespace, with no instance fields. Every value is reached through static
 * nested classes such as Cons.URL.URL_SHOP.INDEX, so two fields with the same simple name in
 * different nested classes never clash but must be qualified by their class.
 */
public class Cons {
	/**
	 * Plain file name with no directory part. Any code that needs a full location has to add the
	 * directory itself.
	 */
	public static final String APK_NAME = "mfqq.apk";
	/**
	 * Stored as the String "1", not an int. Compare it with equals(), because == on strings tests
	 * identity; Integer.parseInt(CLIENT_ID) gives 1 if a number is needed.
	 */
	public static final String CLIENT_ID = "1";

	/**
	 * Groups string keys used as tags. It holds a single key, TAG_FRAG.
	 */
	public static class TAG {
		/**
		 * Compile-time constant. Each user gets the literal "frag" copied in at compile time, so
		 * changing it needs those users recompiled too.
		 */
		public static final String TAG_FRAG ="frag";
	}
	
	/**
	 * Top-level prefixes live directly in this class, and the nested URL_* classes hold the paths
	 * below them. The nested paths carry no host, so a full address needs BASE in front of them.
	 */
	public static class URL {
		/**
		 * The only non-final field in the file, and null until some code assigns it. Java string
		 * concatenation turns a null into the text "null", so BASE + BASE_USER read before
		 * assignment yields "null/user/auth". Because it is not a constant, readers see whatever
		 * value was last assigned, not one fixed at compile time.
		 */
		public static       String BASE = null;
		
		/**
		 * Joined with URL_USER.LOGIN this gives "/user/auth/login", the same text
		 * URL_JINGJINAG.PASSWORD_LOGIN holds as one string.
		 */
		public static final String BASE_USER = "/user/auth";
		/**
		 * Joined with URL_USER_MYINFO.INDEX this gives "/user/myinfo/index". BASE_MINE "/user"
		 * plus URL_MINE.MY_INFO_INDEX "/myinfo/index" gives the same text.
		 */
		public static final String BASE_MY_INFO = "/user/myinfo";
		
		/**
		 * The second segment has a capital U here, while URL_SERVICE.RECENTLY_ZONE spells
		 * "/user/userinfo" in lower case. The two texts are not equal, so keep each one exactly as
		 * written.
		 */
		public static final String BASE_USERINFO = "/user/Userinfo";
		//其他细节模块随时加
		public static final String BASE_JINLAI_NURSE = "/jinlai/nurse";
		/**
		 * URL_SERVICE.GOVERNMENT_GETCONTENT already begins with "/government". Putting this prefix
		 * in front of it as well would give "/government/government/getcontent".
		 */
		public static final String BASE_GOVERNMENT = "/government";
		/**
		 * Joined with URL_SERVICE.PANORAMIC "/panoramic/index" this gives
		 * "/service/panoramic/index", which URL_JINGJINAG.PANORMIC_INDEX holds whole.
		 */
		public static final String BASE_SERVICE = "/service";
		/**
		 * Only "/user" with no second segment, so paths in URL_MINE end up one level nearer the
		 * root than those used with BASE_USER or BASE_MY_INFO.
		 */
		public static final String BASE_MINE = "/user";
		/**
		 * Joined with URL_HOTEL.HOTEL_INDEX this gives "/hotel/index/index".
		 */
		public static final String BASE_HOTEL = "/hotel";
		/**
		 * URL_JINGJINAG.STRATEGY_INDEX "/sns/strategy/index" already starts with this same prefix.
		 */
		public static final String BASE_SNS = "/sns";
		/**
		 * Joined with URL_MAIN.UPDATE_VERSION this gives "/main/index/index".
		 * URL_JINGJINAG.APP_UPDATE "/main/index/down_address" shares the "/main/index" part.
		 */
		public static final String BASE_MAIN = "/main";

		/**
		 * Top-level prefix that sits next to the URL_SHOP group, which holds the shop paths.
		 */
		public static final String BASE_SHOP = "/shop";

		//车站购票
		public static final String START_STATION = "/station2/getStartStation";
		/**
		 * The station paths carry their own root segment, "/station" or "/station2", and do not
		 * begin with any BASE_* prefix. START_STATION and STATION_ADD exist only under
		 * "/station2".
		 */
		public static final String STATION_ADD = "/station2/add_lately";
		public static final String QUERY_TARGET_STATION = "/station/QueryTargetStation"; // 查询目标站是否有票
		/**
		 * Each "2" variant keeps the same trailing action and swaps only the root. For example,
		 * "/station/QueryTargetStation" becomes "/station2/QueryTargetStation", and the same holds
		 * for GETSCH_TKPLAN_BY_STATION and TRY_LOK_TICKET.
		 */
		public static final String QUERY_TARGET_STATION2 = "/station2/QueryTargetStation";
		public static final String GETSCH_TKPLAN_BY_STATION = "/station/GetSchTkPlanByStation";
		public static final String GETSCH_TKPLAN_BY_STATION2 = "/station2/GetSchTkPlanByStation";
		public static final String TRY_LOK_TICKET = "/station/TryLockTicket";
		public static final String TRY_LOK_TICKET2 = "/station2/TryLockTicket";
		/**
		 * RYLOCK_TICKET, PASSENGER and UPDATE_PASSENGER have only a "/station" form, with no
		 * "/station2" counterpart here.
		 */
		public static final String RYLOCK_TICKET = "/station/ryLockTicketT";
		public static final String PASSENGER = "/station/passenger";
		public static final String UPDATE_PASSENGER = "/station/update_passenger";
		//订单列表
		public static final String ORDER_LIST = "/station/order_list";
		/**
		 * Follows the same pattern as the pairs above: "/station/order_list" becomes
		 * "/station2/order_list".
		 */
		public static final String ORDER_LIST2 = "/station2/order_list";
		
		/**
		 * Short actions meant to follow BASE_USER. GET_VERIFY_CODE "/getVerity" and VERITYCODE
		 * "/getVerityCode" are different strings, so swapping one for the other changes the
		 * endpoint.
		 */
		public  static class URL_USER{
			public static final String START_SCREEN = "/startScreen";
			public static final String NEXT_DO = "/nextDo";
			public static final String VERITYCODE = "/getVerityCode";
			public static final String REGISTER = "/register";
			public static final String LOGIN = "/login";
			public static final String SAVE_PWD = "/savePwd";
			public static final String GET_VERIFY_CODE = "/getVerity";
			public static final String ZONE = "/getZoneList";
		}
		
		/**
		 * Paths that follow BASE_USERINFO. For example, UPDATE_DEVICE gives
		 * "/user/Userinfo/update_getui_device".
		 */
		public  static class URL_USERINFO{
			public static final String ENTERINFOR = "/enterInfor";
			public static final String UPDATE_DEVICE = "/update_getui_device";
		}
		
		/**
		 * BASE_JINLAI_NURSE has two segments, so CATEGORY gives "/jinlai/nurse/category". The
		 * field named appoint is lower case, unlike its neighbours, and must be referenced by that
		 * exact name.
		 */
		public  static class URL_JINLAI{
			public static final String CATEGORY = "/category";
			public static final String SON = "/get_son";
			public static final String appoint = "/appoint";
		}

		/**
		 * Paths that follow BASE_MAIN. The address, house and suggestion groups each share one
		 * second segment, such as "/addrecenter" or "/house".
		 */
		public  static class URL_MAIN{
			public static final String UPDATE_VERSION = "/index/index"; //检查更新
			public static final String SERVICEORDER_SHOPAPPLY = "/serviceorder/shopApply";

			public static final String DEFAULT_ADDRESS = "/addrecenter/getDefaultAddress";// 获取默认收货地址
			public static final String DELADDRE = "/addrecenter/delAddre";// 删除收货地址
			public static final String ADDADDRE = "/addrecenter/addAddre";// 增加收货地址
			public static final String UPDATEADDRE = "/addrecenter/updateAddre";// 修改收货地址
			public static final String INDEX = "/addrecenter/index";// 我的收货地址

			public static final String HOUSE_GETCOMMUNITY = "/house/getCommunity";// 获取该城市的社区列表
			public static final String HOUSE_GETTOWER = "/house/getTower";// 获取社区的楼栋
			public static final String HOUSE_GETHOUSE_NO = "/house/getHouseNo";// 获取楼栋的户号
			public static final String HOUSE_GETHOUSEINFOBYID = "/house/getHouseInfoById";// 获取单个房屋信息

			public static final String CUSTOMOERHOLINE_INDEX = "/customerhotline/index";  // 客服热线


			/**
			 * Singular "/suggestion", while URL_SERVICE.SUGGESTION_ADD uses the plural
			 * "/suggestions/add". The two fields have the same simple name and different values,
			 * so the enclosing class decides which path is used.
			 */
			public static final String SUGGESTION_ADD = "/suggestion/add";// 意见留言提交
			public static final String SUGGESTION_INDEX = "/suggestion/index";// 意见留言列表
			public static final String SUGGESTION_DETAIL = "/suggestion/detail";// 意见留言详情


		}

        /**
         * Shop paths. Case varies between groups: "/Index", "/TakeOut", "/Market" and "/Nearby"
         * are capitalised, while "/mine", "/activity", "/integralorder" and "/commonorder" are
         * not.
         */
        public static class URL_SHOP{

            /**
             * Capital "/Index" here, while URL_MINE.INDEX, URL_SERVICE.INDEX and
             * URL_HOTEL.HOTEL_INDEX all use lower-case "/index/index". These are separate strings,
             * each tied to its own group.
             */
            public static final String INDEX = "/Index/index"; // 首页
			public static final String INDEX_SEARCH = "/Index/search"; // 首页搜索

			public static final String MINE_INDEX = "/mine/index";
			public static final String MINE_SEARCH = "/mine/search";

            //******商品中心接口*******
            public static final String TAKE_INDEX = "/TakeOut/index"; // 外卖
            public static final String TAKE_SHOP_TYPE = "/TakeOut/shopType"; // 外卖商家类别查询
			/**
			 * Spelled "/takeOut" with a lower-case t, while TAKE_INDEX, TAKE_SHOP_TYPE and
			 * TAKE_SHOP_NOTICE use "/TakeOut". TAKE_SHOP_GOODS_INFO shares the lower-case form.
			 */
			public static final String TAKE_SHOP_DATA = "/takeOut/getShopGoods"; // 外卖商家数据
			public static final String TAKE_SHOP_GOODS_INFO = "/takeOut/getGoodsInfo"; // 外卖商家库存查询
			public static final String TAKE_SHOP_NOTICE = "/TakeOut/shopNotice"; // 外卖商家是否关店通知接口

			public static final String TAKE_SHOP_DETAILS = "/TakeOut/shopDetail"; // 外卖商家详情
			public static final String TAKE_GOODS_TYPE = "/TakeOut/goodsType"; // 外卖商品种类查询
			public static final String TAKE_GOODS_LIST = "/TakeOut/goodsList"; // 外卖商品列表
			public static final String TAKE_GOODS_DETAILS = "/TakeOut/goodsDetail";// 外卖商品详情

            /**
             * The market group follows the take-out layout with the root "/Market": shopType,
             * getShopGoods, shopDetail, goodsList, goodsDetail and goodsType.
             */
            public static final String MARKET_INDEX = "/Market/index"; // 市场
            public static final String MARKET_SHOP_TYPE = "/Market/shopType";// 市场商家分类查询
			public static final String MARKET_SHOP_DATA = "/Market/getShopGoods"; // 市场商家数据

			public static final String MARKET_SHOP_DETIALS = "/Market/shopDetail";// 市场商家详情
			public static final String MARKET_GOODS_LIST = "/Market/goodsList";// 市场商品列表
			public static final String MARKET_GOODS_DETIALS = "/Market/goodsDetail";// 市场商品详情
			public static final String MARKET_GOODS_TYPE = "/Market/goodsType"; // 市场商品种类查询

            /**
             * The nearby group uses "/Nearby". In place of getShopGoods it has shopCenter.
             */
            public static final String SURROUNDING_INDEX = "/Nearby/index"; // 周边池
            public static final String SURROUNDING_SHOP_TYPE = "/Nearby/shopType";// 周边池商家类别查询

			public static final String SURROUNDING_SHOP_CENTER = "/Nearby/shopCenter"; // 周边池商家中心
			public static final String SURROUNDING_SHOP_DETAIL = "/Nearby/shopDetail"; // 周边池商家详情
			public static final String SURROUNDING_GOODS_TYPE = "/Nearby/goodsType"; // 周边池获取商品类别数据
			public static final String SURROUNDING_GOODS_LIST = "/Nearby/goodsList"; // 周边池商品数据列表
			public static final String SURROUNDING_GOODS_DETAIL = "/Nearby/goodsDetail"; // 周边池商品详情

			public static final String NEW_RECOMMENDATIONS_INDEX = "/NewShop/index";// 新品推荐
			/**
			 * Shares the "/ShopComment" root with the comment-list and upload paths further down.
			 */
			public static final String GOODS_COMMENT_ADD = "/ShopComment/add";// 商品评论添加


			//积分商城 相关
			public static final String INTEGRAL_INDEX = "/IntegralShop/index";// 积分中心
			public static final String INTEGRAL_DETAIL = "/IntegralShop/detail";// 积分商城详情

			//积分下单 相关
			public static final String INTEGRAL_ADD_ORDER= "/integralorder/addOrder";  //积分价格添加订单
			/**
			 * The points order flow has two paths, addOrder and confirmOrder under
			 * "/integralorder". The regular flow has the same pair under "/commonorder": ADD_ORDER
			 * and CONFIRM_ORDERS.
			 */
			public static final String INTEGRAL_CONFIRM_ORDER = "/integralorder/confirmOrder";  //积分订单确认下单

			public static final String PROMOTION_INDEX = "/activity/index"; // 活动中心列表
			public static final String ACTIVITY_LIST = "/activity/get_activity_list"; // 活动商家商品列表

			//****商品评论****
			public static final String SHOP_COMMENT_INDEX = "/ShopComment/index";  // 商品评论列表
			public static final String SHOP_COMMENT_GET_GOODS = "/ShopComment/getGoods"; // 获取待评论商品
			public static final String SHOP_COMMENT_UPLOAD_FILE = "/ShopComment/fileUpload";// 商品评论，上传图片

			//****购物车*****
			public static final String SHOP_CART_INDEX = "/ShopCart/index"; // 购物车
			/**
			 * The three cart-changing paths share "/ShopCart". Removal goes through "delete_new"
			 * and emptying through "emptying".
			 */
			public static final String SHOP_CART_ADD = "/ShopCart/add"; // 商品加入购物车
			public static final String SHOP_CART_DELETE_NEW = "/ShopCart/delete_new"; // 商品从购物车删除
			public static final String SHOP_CART_EMPTY  = "/ShopCart/emptying"; // 清空购物车

			//****收藏****
			public static final String COLLECT_INDEX  = "/Collect/index"; // 收藏列表
			public static final String COLLECT_DELETE = "/Collect/delete"; // 收藏删除
			public static final String COLLECT_ADD    = "/Collect/add";  //收藏添加

			//*******结算相关********
			public static final String SECOND_PAY = "/commonorder/secondPay";  //常规二次支付接口
			/**
			 * Same action name as INTEGRAL_CONFIRM_ORDER; only the root segment tells the regular
			 * and points flows apart.
			 */
			public static final String CONFIRM_ORDERS = "/commonorder/confirmOrder";			//常规确认下单

			public static final String ADD_ORDER = "/commonorder/addOrder";
			//**********团购
			public static final String GROUPPURCHASE_INDEX = "/groupbuy/index";  //团购

			/**
			 * The group-buy paths use lower-case "/groupbuy". The order-side group-buy paths in
			 * URL_MINE use "/groupbuyorder".
			 */
			public static final String GROUPPURCHASE_INFO = "/groupbuy/groupInfo";  //团购详情
			public static final String GROUPPURCHASE_REGISTER = "/groupbuy/register";  //团购参团
			public static final String GROUPPURCHASE_GROUP_INFO = "/groupbuy/getgroupinfo"; // 获取拼团信息详情列表


			/**
			 * Both direct-purchase paths share the root "/Hot", one for "shop" and one for
			 * "goods".
			 */
			public static final String HOT_SHOP = "/Hot/shop"; // 直接购买商家中心

			public static final String HOT_GOODS = "/Hot/goods"; //直接购买商品列表

        }
		
		/**
		 * Paths that follow BASE_MINE "/user". For example, WALLET_INDEX gives
		 * "/user/wallet/index".
		 */
		public  static class URL_MINE{
			public static final String INDEX = "/index/index"; // 所有
			public static final String ZONE_INDEX = "/myzone/index"; // 我所在的小区
			public static final String ZONE_SET = "/myzone/setZone"; // 设置我所在的小区

			/**
			 * Three segments deep, so with BASE_MINE it gives "/user/message/MsgIndex/pushMgs".
			 */
			public static final String MESSAGE_CENTER = "/message/MsgIndex/pushMgs";// 我的系统消息
			public static final String MESSAGE_CENTER_DETAILS = "/message/MsgIndex/pushDetails"; //系统消息详情
            public static final String CHANGE_PWD = "/myset/changePwd"; //修改密码

            /* --- 代金券接口 --- */
            public static final String CDK_INDEX = "/index/cdKeyTwo";  //代金券接口
			public static final String CD_KEY_INFO = "/index/cdKeyInfo"; //代金券信息

            /* --- 我的二次支付接口 --- */
            public static final String ORDER_PAY = "/Myorder/orderPay"; //我的二次支付
			/**
			 * Root "/Myorder" is capitalised, while GROUP_BUY_REFUND uses "/Groupbuyorder" and the
			 * other group-buy order paths use lower-case "/groupbuyorder".
			 */
			public static final String ORDER_REFUND = "/Myorder/refund";  // 我的订单申请退款

			//我的钱包
			public static final String WALLET_INDEX = "/wallet/index"; //我的钱包
			public static final String WALLET_LOG   = "/wallet/log"; //钱包记录

			//团购相关
			public static final String GROUP_BUY_ORDER_INDEX = "/groupbuyorder/index"; //团购
			public static final String GROUP_BUY_ORDER_DELETE = "/groupbuyorder/deleteGroup";// 删除个人团购订单列表

			public static final String GROUP_BUY_PAY = "/groupbuyorder/payGrouporder"; // 团购订单支付

			public static final String GROUP_BUY_CONFIRM = "/groupbuyorder/makePayInfo"; //拼团商品(同购物车)
			public static final String GROUP_BUY_REFUND = "/Groupbuyorder/refund"; //拼团订单申请退款

			//缴费相关
			public static final String RECHARGE_INDEX = "/Recharge/index"; // 缴费首页
			public static final String RECHARGE_PAY = "/Recharge/pay"; //缴费立即支付接口


			//**********我的订单种类
			public static final String EXPRESS_INFOR="/myorder/showCourier"; //跑腿
			public static final String ANOTHER = "/takeout/Another";// 外卖再来一单

			public static final String TAKEOUT_ORDER_INDEX = "/takeout/index";//外卖
			public static final String TAKEOUT_ORDER_DETAIL = "/takeout/detail"; //外卖详情
			public static final String TAKEOUT_ORDER_GET_STATUS = "/takeout/getstatus"; //外卖订单状态

			//**********优惠券
			public static final String CARD_INDEX="/card/index"; //我的优惠券
			public static final String CARD_GETVERITYCODE ="/card/getCardcode"; //优惠券验证码

			public static final String INTEGRAL_ORDER = "/Myorder/integral"; //积分订单

			/*----------------------------模块------------------------------------*/
			public static final  String MODULE_INDEX = "/module/index";//模块

			/*-----------------我的订单接口--------------------*/
			//超市
			public static final String SHOP_ORDER_INDEX = "/Myorder/index"; //订单列表
			/**
			 * "/Myorder/delete" here and MY_ORDER_DELETE "/myorder/delete" differ only in the case
			 * of the first letter.
			 */
			public static final String SHOP_ORDER_DELETE = "/Myorder/delete"; //删除订单
			public static final String SHOP_ORDER_PAY ="/Myorder/pay";  //超市确认支付
			public static final String SHOP_UPPAY_ORDER = "/Myorder/unPayOrder"; //超市未支付订单

			/*-----------------我的订单接口--------------------*/
			//订单列表
			public static final String MY_ORDER_DELETE = "/myorder/delete";// 删除订单

			//我的俱乐部 相关
			public static final String CLUB_INDEX = "/userclub/index";// 我的俱乐部首页
			public static final String CLUB_BONUS_INDEX = "/userclub/bonusIndex";// 奖励列表
			public static final String CLUB_BONUS_SUM = "/userclub/bonus_sum";// 奖励累计
			public static final String CLUB_BONUS_DELETE = "/userclub/deleteBonus";// 奖励删除

			//我的个人信息相关
			public static final String MY_INFO_INDEX = "/myinfo/index"; //个人信息

			/**
			 * This field and MY_INFO_SIGNATURE hold the same text, "/myinfo/upSignature". Changing
			 * one leaves the other as it is.
			 */
			public static final String MY_INFO_UPSINGNATURE = "/myinfo/upSignature"; //修改个人信息签名
			public static final String MY_INFO_SIGNATURE = "/myinfo/upSignature"; //修改个人信息签名
			public static final String MY_INFO_EDIT_DATA = "/myinfo/editData"; //修改个人信息.


			/**
			 * All five issue paths share "/issue". The upload path uses an underscore,
			 * "upload_image", unlike its camel-case neighbours.
			 */
			public static final String ISSURE_INDEX = "/issue/index";//问题和建议列表
			public static final String ISSURE_ISSUEDETAIL = "/issue/issueDetail";// 问题和建议详情
			public static final String ISSURE_DELETE = "/issue/delete";//删除问题和建议
			public static final String ISSURE_UPLOAD_IMAGE = "/issue/upload_image";//问题和建议上传图片
			public static final String ISSURE_UPDATE = "/issue/update";//更新问题和建议

			/**
			 * The about-us paths share "/aboutus". The field names must be used exactly as
			 * spelled, including AGREENEMNT and the double underscore in ABOUTUS_SET__SCORE.
			 */
			public static final String  AGREENEMNT = "/aboutus/agreement"; //服务协议
			public static final String  FEEDBACK = "/aboutus/feedback";//意见反馈
			public static final String  ABOUTS_QUESTION = "/aboutus/question"; //常见问题
			public static final String  GET_QR_CODE = "/aboutus/getQrcode"; //app分享二维码
			public static final String  ABOUTUS_GET_CLIENT_SCORE  = "/aboutus/get_client_score"; //获取评分
			public static final String  ABOUTUS_SET__SCORE   = "/aboutus/set_score"; //评分
			
		}

		/**
		 * Social paths. The tweet actions are split between "/tweet" and "/tweetTwo": send,
		 * delete, like-list and reply-list use "/tweet", while index, speak, like, unlike and
		 * detail use "/tweetTwo".
		 */
		public  static class URL_SNS{

			/*------------------论坛相关------------------*/
			public static final String TWEET_INDEX = "/tweetTwo/index"; //微天下入口
            public static final String SEND_TWEET = "/tweet/sendTweet";//微天下留言
            public static final String SPEAK_TWEET = "/tweetTwo/speakTweet";//微天下发布
            public static final String DELETE_TWEET = "/tweet/deleteTweet";// 微天下删除
            public static final String POINT_TOP = "/tweetTwo/pointTop";// 微天下点赞
            public static final String DELETE_TOP = "/tweetTwo/deleteTop";// 微天下取消点赞
            public static final String GET_TOP_LIST = "/tweet/getToplist";// 微天下点赞列表
            public static final String GET_REPLAY_LIST = "/tweet/getReplaylist";// 微天下 留言

            /**
             * The forum group keeps each action paired with its undo: praise and unpraise,
             * addForum and unaddForum.
             */
            public static final String POST_BAR_INDEX = "/forum/index";// 帖子入口
            public static final String POST_DETAILS = "/forum/detail";// 帖子详情
            public static final String POST_APPLY = "/forum/add";// 发帖
            public static final String POST_REPLY = "/forum/reply";// 帖子回复
            public static final String POST_MORE = "/forum/more";// 帖子更多
            public static final String POST_PRAISE = "/forum/praise";// 帖子点赞
            public static final String POST_UNPRAISE = "/forum/unpraise";// 帖子取消点赞
            public static final String POST_ADD_FORUM = "/forum/addForum";// 帖子收藏
            public static final String POST_UN_ADD_FORUM = "/forum/unaddForum";// 帖子取消收藏
            public static final String POST_GET_FORUM = "/forum/getForum";// 帖子收藏列表
            public static final String POST_DELETE = "/forum/delete";// 帖子删除
			public static final String INFO_DETAIL = "/tweetTwo/infoDetial"; //微天下详情

				//---------------环信
				public static final String HX_MY_FRIENDS = "/hxfriendTwo/showMyfriends";

				/**
				 * Friend-related paths share "/hxfriendTwo", and the group-related paths further
				 * down share "/hxgroupTwo".
				 */
				public static final String HX_GET_USER_INFO = "/hxfriendTwo/getUserinfo";

				public static final String HX_DELETE_FRIEND = "/hxfriendTwo/delFriend";

				public static final String HX_SEARCH_USER = "/hxfriendTwo/searchUser";

				public static final String HX_UPFOLLOWSTATUS = "/hxfriendTwo/upfollowStatus";

				public static final String HX_GETNEARUSERS = "/hxfriendTwo/getNearusers";

				public static final String HX_REMARK = "/hxfriendTwo/upRemark";

				public static final String HX_RESET = "/hxfriendTwo/resetHuanxin";

				public static final String HX_MY_GROUPS = "/hxgroupTwo/myJoingroups";

				public static final String HX_MAKE_GROUP = "/hxgroupTwo/makeGroup";

				public static final String HX_SEARCH_GROUP = "/hxgroupTwo/searchGroups";

				public static final String HX_JOIN_GROUP = "/hxgroupTwo/joinGroup";

				public static final String HX_GET_GROUP_INFO = "/hxgroupTwo/getGroupinfo";

				public static final String HX_UP_GROUP_INFO = "/hxgroupTwo/upGroupInfo";

				public static final String HX_INVITE_USER_LIST = "/hxgroupTwo/inviteUserlist";

				public static final String HX_REMOVE_GROUP_USER = "/hxgroupTwo/removeGroupUser";

				public static final String HX_DELETE_GROUP = "/hxgroupTwo/deleteGroup";

				public static final String HX_GETNEARGROUPS = "/hxgroupTwo/getNeargroups";

			//***************************活动
			public static final String EVENT_INDEX = "/event/index";
			/**
			 * These five event paths are the same texts as the GOVERNMENT_EVENT_* paths in
			 * URL_GOVERNMENT. They only differ once a prefix is put in front, for example
			 * "/sns/event/index" and "/government/event/index".
			 */
			public static final String EVENT_DETAILS = "/event/eventDetail";
			public static final String EVENT_SEND = "/event/sendEvent";
			public static final String EVENT_CANACEL = "/event/cancel";
			public static final String EVENT_REGISTER = "/event/register";
 		}
 		/**
 		 * Paths that follow BASE_MY_INFO, for example "/user/myinfo/editData". URL_MINE reaches
 		 * the same "/myinfo" actions under BASE_MINE.
 		 */
 		public  static class URL_USER_MYINFO{

			public static final String INDEX = "/index";
			public static final String EDITDATA = "/editData";
			public static final String UPSIGNATURE = "/upSignature";
			
		}

		/**
		 * Paths that follow BASE_SERVICE. GOVERNMENT_GETCONTENT and RECENTLY_ZONE break the
		 * pattern by carrying extra leading segments of their own.
		 */
		public  static class URL_SERVICE{

			//服务首页
			public static final String INDEX = "/index/index";  // 服务首页
			public static final String REGISTRATION = "/index/registration"; //服务注册
			//特色服务
			public static final String CATE_INDEX = "/category/index"; // 分类列表
			//家政服务
			public static final String CATEGORY_INDEX = "/category/index"; // 家政
			public static final String CONIPHONE_INDEX = "/Coniphone/index"; // 上门家政
			public static final String CONSERVICE_INDEX = "/conservice/index"; // 预约家政

			public static final String APPLY_APPLY = "/Apply/apply";

            public static final String HOT_LINE_INDEX = "/hotline/index";// 热线

            // 智能锁
            public static final String LOCK_HOME = "/lock/get_lock"; // 得到我创建和我分享的门锁
            /**
             * The lock paths share "/lock". CREARE maps to "creareMKey", and the path must stay
             * spelled that way to match.
             */
            public static final String LOCK_COMMUNITY = "/lock/get_community";// 得到我所在的小区小区列表
            public static final String LOCK_CREARE = "/lock/creareMKey"; // 创建钥匙
            public static final String LOCK_KEYS = "/lock/query_keys"; // 查询钥匙
            public static final String LOCK_APPLY = "/lock/apply"; // 申请钥匙
            public static final String LOCK_DEVICES = "/lock/query_device"; //查询我在哪些小区申请过，或者创建过门锁
            public static final String COPY_MY_LOCK = "/lock/copy_my_lock"; // 复制我的钥匙
            public static final String INVALID_SHARE_LOCK = "/lock/invalid_share_lock";//将分享的锁变为失效
            public static final String MY_COPY_LOCK = "/lock/my_copy_lock"; // 我的临时钥匙
            public static final String MY_SHARE = "/lock/my_share"; // 我的分享
            /***************智能监控****************/
            public static final String LINKMAN = "/watch/get_linkman"; //联系人
            //代缴费相关
            //水费查询
            public static final String WEC_QUERY = "/Wec/query_owe"; //水费查询
            /**
             * The bill-payment group under "/Wec" includes queries for province, city, type, way,
             * company and product, followed by pay and detail.
             */
            public static final String WEC_INDEX = "/Wec/index";//代缴费首页
            public static final String WEC_PROVINCE = "/Wec/query_province";//省份查询
            public static final String WEC_CITY = "/Wec/query_city";//城市查询
            public static final String WEC_RECHARGE_TYPE = "/Wec/recharge_type";//缴费类型查询
            public static final String WEC_RECHARGE_WAY = "/Wec/recharge_way";//缴费方式查询
            public static final String WEC_RECHARGE_COMPANY = "/Wec/recharge_company";//缴费公司
            public static final String WEC_PRODUCT_INFO = "/Wec/product_info";//产品查询
            public static final String WEC_PAY = "/Wec/pay";//代缴费 具体支付接口
            public static final String WEC_DETAIL = "/Wec/detail";//代缴费 缴费详情
            //意见留言
            public static final String SUGGESTION_ADD	 = "/suggestions/add"; //意见留言

            /*--------------故障报修------------*/
            public static final String REPORT_TYPE = "/report/type";
            /**
             * REPORT_TYPE and REPORT_ADD share "/report".
             */
            public static final String REPORT_ADD = "/report/add";//故障报修添加

            public static final String HP_INDEX = "/beautiful/index";
            public static final String HP_CATE = "/beautiful/category";

            /*---------房产出售出租（转租）----------*/
            public static final String RENTALHOUSE_CHANGECOUNT = "/rentalhouse/changeCount";
            public static final String RENTALHOUSE_DELETESEND = "/rentalhouse/deleteSend";

            /**
             * Capital "/Rentalhouse", while every other rental path uses lower-case
             * "/rentalhouse".
             */
            public static final String RENTALHOUSE_INDEX = "/Rentalhouse/index";

            public static final String RENTALHOUSE_MYSEND = "/rentalhouse/mySend";

            public static final String RENTALHOUSE_UPDATEINVALID = "/rentalhouse/updateInvalid";
            public static final String RENTALHOUSE_UPDATE = "/rentalhouse/update";
            public static final String RENTALHOUSE_ADD = "/rentalhouse/add";

            /*---------二手物品----------*/
            public static final String SECONDHANDS_ADD = "/Secondhands/add"; // 添加
            /**
             * The second-hand group uses "/Secondhands" for add, changeCount and index, matching
             * the rental group's add and changeCount actions.
             */
            public static final String SECONDHANDS_CHANGECOUNT = "/Secondhands/changeCount"; //更改次数
            public static final String SECONDHANDS_INDEX = "/Secondhands/index";
            /*---------最近浏览过的小区--------*/
            public static final String RECENTLY_ZONE= "/user/userinfo/recently_zone";// 我最近浏览过的小区

            /*---------咨询--------*/
            public static final String ADVISORY_INDEX = "/advisory/index";// 咨询列表
            public static final String ADVISORY_DETAIL = "/advisory/detail";// 咨询详情


            /**
             * The housekeeping flow runs through category, appoint, myAppoint, appointDetail and
             * cancelAppoint, with evaluate for rating. The property group below uses the same
             * action names under "/property".
             */
            public static final String HOUSEKEEP_CATEGORY="/housekeep/category"; //家政分类
            public static final String HOUSEKEEP_CATEGORYMORE="/housekeep/categoryMore";// 家政更多
            public static final String HOUSEKEEP_APPOINT="/housekeep/appoint";// 家政预约
            public static final String HOUSEKEEP_APPOINTDETAIL="/housekeep/appointDetail";// 家政预约详情
            public static final String HOUSEKEEP_MYAPPOINT="/housekeep/myAppoint";// 我的家政预约单
            public static final String HOUSEKEEP_CANCELAPPOINT="/housekeep/cancelAppoint";
            public static final String HOUSEKEEP_PROVIDER="/housekeep/provider";
            public static final String SCORE_HOUSE_KEEP="/housekeep/evaluate";// 家政评价


            public static  final String PROPERTY_TOPCATEGORY="/property/topCategory";// 物业顶级分类
            public static  final String PROPERTY_SECONDCATEGORY="/property/secondCategory";// 物业二级分类
            public static  final String PROPERTY_ADDAPPOINT="/property/addAppoint";// 物业增加投诉
            public static  final String PROPERTY_MYAPPOINT="/property/myAppoint";// 我的投诉
            public static  final String PROPERTY_APPOINTDETAIL="/property/appointDetail";// 物业投诉详情和回复
            public static  final String PROPERTY_CANCELAPPOINT="/property/cancelAppoint";// 物业投诉取消
            /**
             * Root "/propertyfee" is separate from "/property". With BASE_SERVICE it gives
             * "/service/propertyfee/index".
             */
            public static final String PROPERTY_FEE_INDEX="/propertyfee/index"; //物业缴费首页
            public static final String PROPERTY_FEE_PAY="/propertyfee/payFee"; // 物业支付
            public static  final String SCORE_PROPERTY="/property/evaluate";// 物业评分



            //快递
            public static final String EXPRESS_CANCEL = "/express/expressCancel";// 取消订单
            /**
             * All express paths share "/express". Rating goes through SCORE_EXPRESS, just as
             * SCORE_HOUSE_KEEP and SCORE_PROPERTY do in their groups.
             */
            public static final String EXPRESS_APPOINT= "/express/expressAppoint";// 预约订单
            public static final String EXPRESS_ORDER = "/express/expressorder"; // 快递订单
            public static final String EXPRESS_SEARCH_ONLINE = "/express/searchOnline"; //搜索在线快递员
            public static final String SCORE_EXPRESS ="/express/evaluate";// 快递评分
            public static final String EXPRESS="/express/index";
            //上门服务
            public static final String CUSTOMIZEFEE_INDEX = "/Customizefee/index"; // 定制费用
            /**
             * Shares the "/Customizefee" root with index, detail and pay. The trailing action uses
             * an underscore, "get_type".
             */
            public static final String CUSTOMIZEFEE_GET_TYPE = "/Customizefee/get_type"; // 定制费用
            public static final String CUSTOMIZEFEE_DETAIL = "/Customizefee/detail"; // 定制费用 --详情
            public static final String CUSTOMIZEFEE_PAY = "/Customizefee/pay"; // 定制费用 --支付

            /**
             * Two similar pairs use different roots: "/tourist" and "/travel". Each has an index
             * and a detail path.
             */
            public static final String TOURIST_DETAIL = "/tourist/detail"; //旅游指南详情
            public static final String TOURIST_INDEX   ="/tourist/index"; //旅游指南
            public static final String TRAVEL_DETAIL = "/travel/detail";
            public static final String TRAVEL_INDEX = "/travel/index";


            /**
             * Joined with BASE_SERVICE this gives "/service/panoramic/index".
             */
            public static final String PANORAMIC = "/panoramic/index";//全景

            /* -------------- 洗衣 --------------*/
            public static final String LAUNDRY_INDEX = "/laundry/index";

            //政务信息
            public static final String GOVERNMENT_GETCONTENT= "/government/getcontent";// 获取政务信息
           
            //政务预约
           	public static final String GOVERNMENT_CATEGORY="/Government/category"; //政务预约分类
           	/**
           	 * The appointment paths use "/Government" with a capital G, while
           	 * GOVERNMENT_GETCONTENT uses lower-case "/government".
           	 */
           	public static final String GOVERNMENT_ADDAPPOINT="/Government/appoint";// 政务添加预约单
           	public static final String GOVERNMENT_MYAPPOINT="/Government/myAppoint";// 政务预约我的订单
           	public static final String GOVERNMENT_APPOINTDETAIL = "/Government/appointDetail";// 政务预约单详情
           	public static final String GOVERNMENT_CANCELAPPOINT = "/Government/cancelAppoint";// 政务预约取消订单

            //通知
            public static final String NOTIFY_LISTNOTIFY = "/notify/listnotify";// 通知列表
            /**
             * The "/notify" actions here, listnotify and notifydetail, differ from
             * URL_GOVERNMENT's "/notify/index" and "/notify/gov_detail".
             */
            public static final String NOTIFY_NOTIFYDETAIL = "/notify/notifydetail";//通知具体

			/**
			 * "/poineering" uses camel-case listNotify but lower-case notifydetail. Both must stay
			 * exactly as written.
			 */
			public static final String POINEERING_LIST_NOTIFY = "/poineering/listNotify"; //创业通知列表
            public static final String POINEERING_NOTIFY_DETAIL = "/poineering/notifydetail";//创业通知具体

        }
		
		/**
		 * Paths that follow BASE_HOTEL. With it, HOTEL_DETAIL gives "/hotel/index/shopDetail".
		 */
		public static class URL_HOTEL{
			public static final String HOTEL_INDEX = "/index/index";
			public static final String HOTEL_DETAIL = "/index/shopDetail";
			public static final String HOTEL_INDEX_ROOM = "/index/room";
		}

        /**
         * Paths that follow BASE_GOVERNMENT. For example, GOVERNMENT_GUIDE gives
         * "/government/guide/index".
         */
        public static class URL_GOVERNMENT{
			//政务大厅
            public static final String GOVERNMENT_FUNCTION_INDEX = "/function/index";// 政务功能首页
            public static final String GOVERNMENT_VENTURE = "/venture/index"; //创业帮扶首页 成效
            public static final String GOVERNMENT_VENTURE_DETAIL = "/venture/venture_detail"; // 一条成效的内容
            public static final String GOVERNMENT_POLICY = "/policy/index"; //创业帮扶 政策
            public static final String GOVERNMENT_POLICY_DETAIL ="/policy/policy_detail";// 一条政策信息
            public static final String GOVERNMENT_BRANCH_INDEX = "/branch/index"; // 党支部首页
            public static final String GOVERNMENT_OPINION_INDEX = "/opinion/index"; // 意见建议首页
			public static final String GOVERNMENT_OPINION_ADD = "/opinion/add"; // 意见建议添加
			/**
			 * Same action name as URL_USER.VERITYCODE, "/getVerityCode", but sits under
			 * "/opinion".
			 */
			public static final String GOVERNMENT_OPINION_VERIFY = "/opinion/getVerityCode";//意见建议验证码
			/**
			 * The member registration pair is "/member/add" for the form and
			 * "/member/upload_image" for its picture.
			 */
			public static final String GOVERNMENT_MEMBER_ADD = "/member/add"; //党员注册添加
			public static final String GOVERNMENT_MEMBER_UPIMAGE = "/member/upload_image";// 党员注册上传图片
			public static final String GOVERNMENT_NOTIFY = "/notify/index"; //政府消息
			public static final String GOVERNMENT_NOTIFY_DETAIL = "/notify/gov_detail";//政府消息具体
				
			public static final String GOVERNMENT_GUIDE="/guide/index";//政务指南
			public static final String GOVERNMENT_GUIDE_SEARCH="/guide/search";//查询的结果
			public static final String GOVERNMENT_GUIDE_DETAIL="/guide/guide_detail";//搜寻结果

			public static final String GOVERNMENT_EVENT_INDEX = "/event/index";
			public static final String GOVERNMENT_EVENT_DETAIL = "/event/eventDetail";
			public static final String GOVERNMENT_EVENT_SEND = "/event/sendEvent";
			public static final String GOVERNMENT_EVENT_CANCEL = "/event/cancel";
			public static final String GOVERNMENT_EVENT_REGISTER = "/event/register";
			
        }

        /**
         * Unlike the other nested groups, these paths already include their module root, such as
         * "/ticket", "/sns", "/service", "/user/auth" or "/main". They are complete paths under
         * BASE with no extra prefix needed.
         */
        public static class URL_JINGJINAG{
			//首页相关
            public static final String TICKET_INDEX = "/ticket/scenic/index"; // 首页
            public static final String TOILET_INDEX = "/toilet/index"; // 厕所
            /**
             * Same text as TICKET_INDEX, so both names lead to "/ticket/scenic/index".
             * TICKET_SCENIC_DETAILS and TICKET_DETAIL likewise share "/ticket/scenic/detail".
             */
            public static final String TICKET_SCENIC_INDEX = "/ticket/scenic/index"; // 首页
            public static final String TICKET_SCENIC_DETAILS = "/ticket/scenic/detail"; // 景点详情
            public static final String TICKET_DETAIL = "/ticket/scenic/detail"; // 景点详情
            public static final String TICKET_LIST = "/ticket/ticket/order_list"; // 我的门票订单列表
            public static final String TICKET_DETAILS = "/ticket/ticket/order_detail"; // 我门票订单详情
            public static final String TICKET_COMFIRM = "/ticket/ticket/add_order"; // 门票添加支付
            /**
             * Same text as TICKET_COMFIRM, "/ticket/ticket/add_order".
             */
            public static final String PAY = "/ticket/ticket/add_order";
            public static final String PAY_TYPE = "/ticket/ticket/get_pays";
            public static final String TICKET_PAY = "/ticket/ticket/pay"; // 门票支付
            public static final String ORDER_DELETE = "/ticket/ticket/order_delete";

            public static final String SCENIC_CATEGORIES="/ticket/scenic/categories"; //景点类型

            public static final String TICKET_TICKETS_INDEX = "/ticket/ticket/lists"; // 景点
            /**
             * TICKET_TICKET_DETAIL uses "/ticket/ticket/detail", while TICKET_TICKETS_DETAIL uses
             * "/ticket/tickets/detail". The strings differ by one letter.
             */
            public static final String TICKET_TICKET_DETAIL= "/ticket/ticket/detail"; // 景点
            public static final String TICKET_TICKETS_DETAIL= "/ticket/tickets/detail"; // 景点详情

            public static final String TICKETS_DETAIL_HTML="/ticket/web/ticket_detail";
            /**
             * Same text as TICKETS_DETAIL_HTML, "/ticket/web/ticket_detail".
             */
            public static final String TICKET_DETAIL_HTML ="/ticket/web/ticket_detail";

            public static final String FOOD_INDEX = "/ticket/foods/index";
            public static final String FOOD_DETAILS = "/ticket/foods/detail";
            public static final String FOODS_SEASONS = "/ticket/foods/seasons";

            public static final String STRATEGY_INDEX = "/sns/strategy/index";
            public static final String STRATEGY_DETAILS = "/sns/strategy/detail";

            public static final String PANORMIC_INDEX = "/service/panoramic/index";
            public static final String PANORMIC_DETAIL = "/service/panoramic/detail";

            /**
             * Equals BASE_USER + URL_USER.LOGIN written out in full. TOURIST_LOGIN and
             * LOGIN_VERITY_CODE sit under the same "/user/auth" root.
             */
            public static final String PASSWORD_LOGIN = "/user/auth/login";
            public static final String LOGIN_VERITY_CODE = "/user/auth/getLoginVerityCode";
            public static final String TOURIST_LOGIN = "/user/auth/touristLogin";
            
            /**
             * Equals BASE_MAIN followed by "/index/down_address", next to URL_MAIN.UPDATE_VERSION
             * "/index/index".
             */
            public static final String APP_UPDATE = "/main/index/down_address"; // apk 更新升级
        }
		
	} 
	/**
	 * Declared final, so it cannot be subclassed. It holds string keys and marker names, not
	 * paths.
	 */
	public static final class HX_Constant{
	    // 账号在别处登录
	    public static final String ACCOUNT_REMOVED = "account_removed";
	    /**
	     * The value is the attribute name "msgtype", a key used for lookup and not a message type
	     * itself.
	     */
	    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE ="msgtype";
	    /**
	     * NEW_FRIENDS_USERNAME and GROUP_USERNAME are distinct "item_" names, so the two markers
	     * cannot be confused with each other.
	     */
	    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	    public static final String GROUP_USERNAME = "item_groups";
	    
	}
	/**
	 * Declared final and holds key names only. Each value is a short lower-case name, and the
	 * stored data lives wherever these keys are used.
	 */
	public static final class PreInfo{
		public static final String USER_INFO = "user_info";
		/**
		 * 客户端是否展示引导页,
		 */
		public static final String UI_DISPLAY = "ui_display";
		
		/**
		 * 模块信息，如果是从某一个模块点过来，则存在该值
		 */
		public static final String MODULE_INFO = "module_info";
		
		/**
		 * 信鸽的信息
		 */
		public static final String XG_INFO = "xg_info";
		/**
		 * A separate key from XG_INFO. "xg_info1" and "xg_info" are different strings and so name
		 * two separate entries.
		 */
		public static final String XG_INFO1 = "xg_info1";
	}
	/**
	 * Two int codes. MINUS is 0 and ADD is 1, so a caller can branch on which of the two
	 * operations to apply.
	 */
	public static class MATH{
		public static final int MINUS = 0;
		public static final int ADD = 1;
	}
}
