/*
 * Base RecyclerView adapter that shows a list of Data as rows. The rows run top to bottom as an
 * optional header row, the data rows, any added footer views and then a load-more row.
 * getItemCount and getItemViewType work out each row's kind from the data size, customHeaderView,
 * the footerViews list and enableLoadMore. onCreateViewHolder turns that type into an
 * UltimateRecycleHolder, and onBindViewHolder hands only data rows to the subclass's convert. The
 * insert, remove and clear helpers change the list under mLock, then send the matching notify
 * call, shifted by one when a header is present. Sticky section headers are built from
 * headerLayoutId and headerDataMap.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UltimateRecyclerView Apdater基类
 */
public abstract class UltimateRecycleAdapter<Data> extends UltimateViewAdapter
{
	/**
	 * This is the live backing list, and every index into it is a data index: the adapter position
	 * minus one when a header is present.
	 */
	private final List<Data> data;
	protected abstract void convert( Data data, UltimateRecycleHolder holder,
			int position );
	private final Context context;
	private final int layoutId;
	/**
	 * Returns the adapter's own list rather than a copy, so changes made through it send no
	 * notification.
	 */
	public List<Data> getmDatum()
	{
		return data;
	}
	
	public UltimateRecycleAdapter( Context context, List<Data> datum,
			int layoutId, Map<Integer, Data> headerDataMap, int headerLayoutId )
	{
		this.context = context;
		data = datum;
		this.layoutId = layoutId;
		this.headerDataMap = headerDataMap;
		this.headerLayoutId = headerLayoutId;
		// The WeakReference is read back at once while this.context still holds the context, so
		// the inflater is built from that same context; it inflates only sticky header rows.
		inflater = LayoutInflater.from( new WeakReference<Context>( this.context ).get( ) );
	}
	
	/**
	 * The header layout id is 0 here, so sticky headers need the five-argument constructor.
	 */
	public UltimateRecycleAdapter( Context context, List<Data> datum,
			int layoutId )
	{
		// No header map here, so headerDataMap starts empty.
		this( context, datum, layoutId, new HashMap<Integer, Data>( ), 0 );
	}
	
	/**
	 * The load-more row counts only while the list has at least one item, so an empty list with
	 * load-more on and no header adds 0.
	 */
	protected int totalAdditionalItems( )
	{
		int count = 0;
		if ( hasHeaderView( ) )
		{
			++count;
		}
		if ( getAdapterItemCount( ) > 0 && enableLoadMore( ) )
		{
			++count;
		}
		return count;
	}
	
	@Override
	public final int getItemViewType( int position )
	{
		// Each added footer view gets a negative type per position, e.g. position 4 gives
		// Integer.MIN_VALUE + 4, and footerViewMap records which view that type stands for so
		// onCreateViewHolder can wrap it.
		if ( isFooterPosition( position ) )
		{
			int footerViewType = position + Integer.MIN_VALUE;
			// drop any previous view type still mapped to this footer view
			View footerView = getFooterView( position );
			// Keeps one map entry per footer view: when a view's position changes, its old type is
			// removed before the new one is stored. The loop stops right after the remove, since
			// iterating a HashMap on after a remove throws ConcurrentModificationException.
			if ( footerViewMap.containsValue( footerView ) )
			{
				for ( Map.Entry<Integer, View> entry : footerViewMap.entrySet( ) )
				{
					if ( entry.getValue( ).equals( footerView ) )
					{
						footerViewMap.remove( entry.getKey( ) );
						break;
					}
				}
			}
			footerViewMap.put( footerViewType, footerView );
			return footerViewType;
		}
		else if ( getAdapterItemCount( ) == 0 )
		{
			if ( position == 0 )
			{
				if ( hasHeaderView( ) )
					return VIEW_TYPES.HEADER;
				if ( enableLoadMore( ) )
					return VIEW_TYPES.FOOTER;
			}
			else
			{
				if ( isLastPosition( position ) && enableLoadMore( ) )
					return VIEW_TYPES.FOOTER;
			}
		}
		else if ( getAdapterItemCount( ) > 0 )
		{

			// Load-more takes the very last position, after any footer views.
			if ( position == getItemCount( ) - 1 && enableLoadMore( ) )
				return VIEW_TYPES.FOOTER;
			if ( position == 0 && hasHeaderView( ) )
				return VIEW_TYPES.HEADER;
		}
		// Everything else is a data row; subclasses can override getViewType to split data rows
		// into several types, which then reach onCreateUltimateHolder.
		return getViewType( position );
	}
	
	protected int getViewType( int position )
	{
		return VIEW_TYPES.NORMAL;
	}
	
	private final Interpolator interpolator = new LinearInterpolator( );
	private int lastAnimatedPosition = -1;
	
	/**
	 * Tests customLoadMoreView directly rather than enableLoadMore, so the last position counts
	 * even while load-more is switched off.
	 */
	public boolean isHeaderOfFooter( int position )
	{
		if ( ( position == getItemCount( ) - 1 && customLoadMoreView != null )
				|| ( position == 0 && hasHeaderView( ) ) )
			return true;
		return false;
	}
	
	/**
	 * Appends at the end of the list; with a header and 3 items, the new row is notified at
	 * adapter position 4.
	 */
	public void insert(Data object) {
		insert(object, data.size( ));
	}
	
	public void insert(Data object, int index) {
		insertInternal(data, object, index);
	}
	/**
	 * Unlike insert, refreshes everything with notifyDataSetChanged; a null list only clears (when
	 * isClear) and refreshes.
	 */
	public void insertAll(List<Data> lists, boolean isClear) {
		if (isClear) {
			data.clear();
		}
		if (lists != null) {
			data.addAll(lists);
		}
		notifyDataSetChanged();
	}
	public void insertAll(List<Data> lists) {
		insertAll(lists,false);
	}
	
	/**
	 * Also merges the given entries into headerDataMap, keyed by the position that
	 * onBindHeaderViewHolder receives.
	 */
	public void insertAll( List<Data> lists, Map<Integer, Data> headerDataMap,
			boolean isClear )
	{
		if ( isClear )
		{
			data.clear( );
			this.headerDataMap.clear( );
		}
		if ( lists != null )
		{
			data.addAll( lists );
		}
		this.headerDataMap.putAll( headerDataMap );
		notifyDataSetChanged( );
	}
	
	/**
	 * The header map is emptied first; clearInternal and the empty-view policy then choose which
	 * notify is sent.
	 */
	public void clear( )
	{
		if ( headerDataMap != null )
		{
			headerDataMap.clear( );
		}
		clearInternal( data );
	}
	
	public void itemRemove(int position) {
		removeInternal(data,position);
	}
	
	/**
	 * position is an adapter position: with a header, position 3 replaces data index 2 and
	 * notifies row 3. Does nothing on an empty list.
	 */
	public void itemChange(int position, Data obj) {
		if ( data.size( ) > 0 )
		{
			int index = customHeaderView != null ? position - 1 : position;
			data.remove( index );
			data.add( index, obj );
			notifyItemChanged( position );
		}
	}
	
	/**
	 * filter null object by position
	 * 
	 * @param position
	 * @return
	 */
	public Data getItem(int position) {
		// Drops the header row to get a data index, then gives null for any index outside the
		// list, which covers the header and footer rows.
		if (hasHeaderView()) {
			--position;
		}
		Data item = null;
		if ((this.data != null) && (position >= 0 && position < (this.data).size( ))) {
			// Reads under mLock, the same lock that insertInternal, removeInternal and
			// clearInternal hold while changing the list.
			synchronized (mLock) {
				item = (this.data).get(position);
			}
		}
		return item;
	}
	
	/**
	 * Unlike getItem, uses position as a data index with no header shift; out-of-range positions
	 * give null.
	 */
	public Data getHeaderItem(int position) {
		Data item = null;
		 if ((this.data != null) && (position >= 0 && position < (this.data).size( ))) 
		{
			synchronized (mLock) {
				item = (this.data).get(position);
			}
		}
		return item;
	}
	
	public static final String HEADER_ID = "headerId";
	private OnItemClickListener<Data> itemClickListener;
	private OnItemLongClickListener<Data> itemLongClickListener;
	private OnHeaderClickListener<Data> headerClickListener;
	private OnHeaderLongClickListener<Data> headerLongClickListener;
	
	/**
	 * header data
	 */
	private final Map<Integer, Data> headerDataMap;
	/**
	 * Layout inflated for every sticky header row.
	 */
	private final int headerLayoutId;
	private final LayoutInflater inflater;

	private boolean isLastPosition(int position) {
		return position == getItemCount( ) - 1;
	}

	public List<Data> getAdapterData() {
		return data;
	}
	
	/**
	 * Every bound row, header and footers included, gets these animators the first time a new
	 * furthest position is bound; subclasses may return others.
	 */
	protected Animator[] getItemAnimations( RecyclerView.ViewHolder holder )
	{
		return getAdapterAnimations( holder.itemView,
				AdapterAnimationType.ScaleIn );
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		// Header and load-more types go to the library, which builds their holders through
		// getViewHolder.
		if ( viewType == VIEW_TYPES.HEADER || viewType == VIEW_TYPES.FOOTER )
		{
			return super.onCreateViewHolder( parent, viewType );
		}
		else if ( footerViewMap.containsKey( viewType ) )
		{
			// The lookup succeeds because getItemViewType stores each footer type before a holder
			// is asked for.
			return newFooterHolder( footerViewMap.get( viewType ) );
		}
		return onCreateUltimateHolder( parent, viewType );
	}
	
	/**
	 * The final two-argument onCreateViewHolder never calls this, and it returns null.
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup )
	{
		return null;
	}
	
	/**
	 * An override must return an UltimateRecycleHolder, since onBindViewHolder casts every holder
	 * to that type.
	 */
	protected RecyclerView.ViewHolder onCreateUltimateHolder( ViewGroup parent, int viewType )
	{
		return new UltimateRecycleHolder( LayoutInflater.from(parent .getContext()).inflate( layoutId, parent,false ), this);
	}
	
	@Override
	public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position )
	{
		final UltimateRecycleHolder recycleHolder = ( ( UltimateRecycleHolder ) holder );
		final int viewType = recycleHolder.getItemViewType( );
		// Header, load-more and added footer rows skip convert and click wiring.
		if ( viewType != VIEW_TYPES.HEADER && viewType != VIEW_TYPES.FOOTER
				&& !isFooterType( viewType ) )
		{
			// convert gets the item for the bound position but the holder's layout position as its
			// index.
			convert( getItem(position), recycleHolder , recycleHolder
					.getLayoutPosition( ) );
			if ( itemClickListener != null )
			{
				// The listener reads the layout position at click time, not the bound one, so the
				// item matches the row's current place after moves or removals.
				recycleHolder.getContentView( ).setOnClickListener( new View.OnClickListener( )
				{
					@Override
					public void onClick( View v )
					{
						int recyclePosition = recycleHolder.getLayoutPosition( );
						itemClickListener.onRecycleItemClickListener( getItem(recyclePosition) , v, recyclePosition , recycleHolder
								.getItemId( ), viewType );
					}
				} );
			}
			if ( itemLongClickListener != null )
			{
				recycleHolder.getContentView( )
						.setOnLongClickListener( new View.OnLongClickListener( )
						{
							
							@Override
							public boolean onLongClick( View view )
							{
								int recyclePosition = recycleHolder
										.getLayoutPosition( );
								itemLongClickListener
										.onRecycleItemLongClickListener( getItem(recyclePosition), view ,
												recyclePosition , recycleHolder.getItemId( ),
												viewType );
								// Returning false leaves the long press unconsumed, so a click can
								// still follow.
								return false;
							}
						} );
			}
		}
		// Animates only when a new furthest position is bound: after binding up to 9, binding 10
		// animates but rebinding 5 resets the view. lastAnimatedPosition never goes back down.
		if ( position > lastAnimatedPosition )
		{
			for ( Animator anim : getItemAnimations( recycleHolder ) )
			{
				anim.setDuration( 300 ).start( );
				anim.setInterpolator( interpolator );
			}
			lastAnimatedPosition = position;
		}
		else
		{
			UltimateUtils.reset( recycleHolder.itemView );
		}
	}
	
	@Override
	public long generateHeaderId(int position) {
		 // position is used as a data index; items that are missing or that UltimateUtils.isEmpty
		 // reports as empty give header id -1.
		 Data data = getHeaderItem(position);
		 return (!UltimateUtils.isEmpty(data) ?convertHeaderId(position, data) :
		 -1);
	}
	
	/**
	 * generate header id
	 * @param data 
	 * @param position 
	 * 
	 * @return
	 */
	protected long convertHeaderId( int position, Data data )
	{
		// By default every item gets -1; subclasses override this to give each item its header id.
		return -1;
	}
	
	@Override
	public UltimateRecycleHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new UltimateRecycleHolder(inflater.inflate(headerLayoutId, parent, false),
				this);
	}
	
	protected void convertHeader( Data data, UltimateRecycleHolder holder,
			int position )
	{
		
	}
	
	@Override
	public void onBindHeaderViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		final UltimateRecycleHolder headerHolder = ( ( UltimateRecycleHolder ) holder );
		// Header data is looked up by the header's position; a missing key gives null, which
		// convertHeader must accept.
		Data data = UltimateUtils.isMapEmpty( headerDataMap ) ? null : headerDataMap.get( position );
		convertHeader( data, headerHolder, position );
		if ( headerClickListener != null )
		{
			 // The data is captured at bind time, while the position passed to the listener is
			 // read at click time.
			 final Data finalData = data;
			 headerHolder.getContentView( ).setOnClickListener( new View.OnClickListener( )
			 {
				 @Override
				 public void onClick( View v )
				 {
					 headerClickListener.onRecycleHeaderClick( finalData ,
							 headerHolder.getLayoutPosition( ) ,
							 headerHolder.getItemId( ) );
				 }
			 } );
		}
		if ( headerLongClickListener != null )
		{
			final Data finalData = data;
			headerHolder.getContentView( ).setOnLongClickListener( new View.OnLongClickListener( )
			{
				@Override
				public boolean onLongClick( View v )
				{
					headerLongClickListener.onRecycleHeaderLongClick( finalData ,
							headerHolder.getLayoutPosition( ) ,
							headerHolder.getItemId( ) );
					return false;
				}
			} );
			
		}
	}
	
	public interface OnItemClickListener<Data> {
		/**
		 * 
		 * @param i item data
		 * @param v click view
		 * @param position 
		 * @param itemViewType item view type
		 * @param id item id
		 */
		void onRecycleItemClickListener( Data i, View v,
				int position, long id, int itemViewType );
	}
	
	public interface OnItemLongClickListener<Data> {
		void onRecycleItemLongClickListener( Data i, View v,
				int position, long id, int itemViewType );
	}
	
	
	public interface OnHeaderClickListener<Data> {
		void onRecycleHeaderClick( Data data, int position, long headerId );
	}
	
	public interface OnHeaderLongClickListener<Data> {
		void onRecycleHeaderLongClick( Data data, int position, long headerId );
	}

	/**
	 * itemCount is the number of data rows removed and position is their first data index. While
	 * rows remain, detectDispatchLoadMoreDisplay sends one range removal and nothing else runs;
	 * otherwise the policy decides. For example, with a header and 3 items cleared under
	 * EMPTY_KEEP_HEADER with load-more on, rows 1 to 4 are removed and the load-more view is
	 * hidden; under EMPTY_CLEAR_ALL, rows 0 to 3 go, header included.
	 */
	protected void notifyAfterRemoveAllData(int itemCount, int position) {
		try {
			int start = 0;
			if (hasHeaderView()) {
				start += 1;
			}
			int old = itemCount;
			if (hasHeaderView()) {
				itemCount += 1;
			}
			if (!detectDispatchLoadMoreDisplay(old, position)) {
				// Nothing was removed, so no notify is sent.
				if (old == 0)
					return;
				// Keeping the header and load-more rows only refreshes the old data rows in place,
				// or the whole list when there is no header.
				if (mEmptyViewPolicy==UltimateRefreshRecyclerView.EMPTY_KEEP_HEADER_AND_LOARMORE) {
					if (hasHeaderView())
						notifyItemRangeChanged(start, old);
					else
						notifyDataSetChanged();
				}
				else if (mEmptyViewPolicy==UltimateRefreshRecyclerView.EMPTY_KEEP_HEADER) {
					notifyItemRangeRemoved(start, old + (enableLoadMore() ? 1 : 0));
					removeDispatchLoadMoreView();
				} else if (mEmptyViewPolicy==UltimateRefreshRecyclerView.EMPTY_CLEAR_ALL) {
					notifyItemRangeRemoved(0, itemCount);
					removeDispatchLoadMoreView();
				}else if (mEmptyViewPolicy==UltimateRefreshRecyclerView.EMPTY_SHOW_LOADMORE_ONLY)
				{
					notifyItemRangeRemoved(0, itemCount);
					revealDispatchLoadMoreView();
				}else{
					notifyItemRangeRemoved(0, itemCount);
				}
			} 
		} catch ( Exception e )
		{
			// Any failure from the notify calls is printed and swallowed; the list has already
			// been changed by then.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// The positions go on to swapPositions without the header shift that removeInternal
		// applies.
		swapPositions(data, fromPosition, toPosition);
		super.onItemMove(fromPosition, toPosition);
	}
	
	/**
	 * Wraps an existing view, either an added footer or the load-more view; no layout is inflated.
	 */
	public final UltimateRecycleHolder newFooterHolder( View view )
	{
		return new UltimateRecycleHolder( view ,this );
	}
	
	public final UltimateRecycleHolder newHeaderHolder( View view )
	{
		return new UltimateRecycleHolder( view, this );
	}
	
	/**
	 * ad footer view  could contain  multi view
	 */
	private final ArrayList<View> footerViews = new ArrayList<View>( );
	/**
	 * Maps each footer type built in getItemViewType to its view, filled only as rows are typed.
	 */
	private final Map<Integer, View> footerViewMap = new HashMap<Integer, View>( );
	
	/**
	 * whether the position belongs to an added footer view
	 * 
	 * @param position
	 * @return
	 */
	private boolean isFooterPosition(int position) {

		if (getFooterViewCount( ) >= 0) {
			// Footer views follow the last data row: with 3 items and a header, count becomes 3,
			// and the footers take positions 4 up to 3 plus the footer count.
			int count = getAdapterItemCount( );
			if (count > 0) {
				count = count - 1 + (hasHeaderView( ) ? 1 : 0);
				return (count >= 0 && position > count &&
						position <= count + getFooterViewCount( ));
			} else {
				// With no data, the footers start right after the header: at position 1, or at 0
				// without a header.
				count = hasHeaderView( ) ? 1 : 0;
				return position >= count &&
						position <= count + getFooterViewCount( );
			}
		}
		return false;
	}
	
	private boolean isFooterType(int viewType) {
		return  footerViewMap != null
				&& footerViewMap.containsKey(viewType);
	}
	
	private int getFooterViewCount() {
		return footerViews.size();
	}
	/**
	 * footer view list
	 * 
	 * @return
	 */
	public ArrayList<View> getFooterViewList()
	{
		return footerViews;
	}
	
	/**
	 * Turns a position into an index in footerViews, e.g. 3 items, a header and position 4 give (4
	 * - 3 - 1) % count = 0.
	 */
	private View getFooterView(int position) {
		return footerViews.get((position - getAdapterItemCount() - (hasHeaderView() ? 1 : 0)) % getFooterViewCount());
	}
	
	@Override
	public int getItemCount() {
		// The total counts the data rows, then the header and load-more rows from
		// totalAdditionalItems, then the added footer views.
		return getAdapterItemCount() + totalAdditionalItems() + getFooterViewCount();
	}

	/**
	 * Added views show after the data rows and before the load-more row, in the order they were
	 * added.
	 */
	public void addFooterView(View view) {
		footerViews.add(view);
		notifyDataSetChanged();
	}
	
	@Override
	public int getAdapterItemCount() {
		return data.size();
	}

	public Context getContext() {
		return context;
	}
	
	public void setOnHeaderClickListener( OnHeaderClickListener<Data> headerClickListener )
	{
		this.headerClickListener = headerClickListener;
	}
	
	public void setOnHeaderLongClickListener(
			OnHeaderLongClickListener<Data> headerLongClickListener )
	{
		this.headerLongClickListener = headerLongClickListener;
	}
	
	public void setOnItemClickListener( OnItemClickListener<Data> itemClickListener )
	{
		this.itemClickListener = itemClickListener;
	}
	
	public void setOnItemLongClickListener(
			OnItemLongClickListener<Data> itemLongClickListener )
	{
		this.itemLongClickListener = itemLongClickListener;
	}

	// ==============================
	// Load-more, header and list helpers (not in ultimaterecyclerview 0.3.11)
	// ==============================

	protected final Object mLock = new Object( );

	/** Set by UltimateRefreshRecyclerView once its load-more footer is in place. */
	public boolean enabled_custom_load_more_view = false;

	/** One of UltimateRefreshRecyclerView.EMPTY_*: which rows go when the data runs empty. */
	protected int mEmptyViewPolicy = UltimateRefreshRecyclerView.EMPTY_KEEP_HEADER;

	public void setEmptyViewPolicy( int emptyViewPolicy )
	{
		mEmptyViewPolicy = emptyViewPolicy;
	}

	public boolean hasHeaderView( )
	{
		return customHeaderView != null;
	}

	/**
	 * Needs both the flag set by UltimateRefreshRecyclerView and a load-more view.
	 */
	public boolean enableLoadMore( )
	{
		return enabled_custom_load_more_view && customLoadMoreView != null;
	}

	/** The library builds the header (type 1) and load-more (type 2) holders here. */
	@Override
	public UltimateRecycleHolder getViewHolder( View view )
	{
		// Chooses by identity with customHeaderView; both branches build the same kind of holder.
		return view == customHeaderView ? newHeaderHolder( view ) : newFooterHolder( view );
	}

	/** position: index in the list. */
	protected final <T> void insertInternal( List<T> list, T object, int position )
	{
		synchronized ( mLock )
		{
			list.add( position, object );
		}
		// The notify is shifted past the header, so data index 0 with a header notifies adapter
		// row 1.
		notifyItemInserted( hasHeaderView( ) ? position + 1 : position );
	}

	/** position: adapter position, so the header row is skipped. */
	protected final void removeInternal( List<?> list, int position )
	{
		// With a header, adapter position 2 removes data index 1; out-of-range positions, the
		// header row among them, are ignored.
		int index = hasHeaderView( ) ? position - 1 : position;
		if ( index < 0 || index >= list.size( ) )
		{
			return;
		}
		synchronized ( mLock )
		{
			list.remove( index );
		}
		// Removing the last item goes through the empty-view policy instead of a single removal
		// notify.
		if ( list.isEmpty( ) )
		{
			notifyAfterRemoveAllData( 1, index );
		}
		else
		{
			notifyItemRemoved( position );
		}
	}

	protected final void clearInternal( List<?> list )
	{
		// The size is read before clearing so the notify knows how many rows went.
		int size = list.size( );
		synchronized ( mLock )
		{
			list.clear( );
		}
		notifyAfterRemoveAllData( size, 0 );
	}

	/**
	 * True when rows are left after a removal, so no empty-data notify is due; with none left the
	 * load-more row is hidden until the policy shows it again.
	 */
	protected final boolean detectDispatchLoadMoreDisplay( int removedCount, int position )
	{
		// While data remains, the removed range is announced at its adapter position and the
		// caller is told it is done.
		if ( getAdapterItemCount( ) > 0 )
		{
			notifyItemRangeRemoved( hasHeaderView( ) ? position + 1 : position, removedCount );
			return true;
		}
		return false;
	}

	/**
	 * Hides the load-more view without changing the row count; revealDispatchLoadMoreView shows it
	 * again.
	 */
	protected final void removeDispatchLoadMoreView( )
	{
		if ( customLoadMoreView != null )
		{
			customLoadMoreView.setVisibility( View.GONE );
		}
	}

	protected final void revealDispatchLoadMoreView( )
	{
		if ( customLoadMoreView != null )
		{
			customLoadMoreView.setVisibility( View.VISIBLE );
		}
	}
}
