/*
 * View holder for UltimateRecycleAdapter rows that also implements the Holder helper interface for
 * setting text, colors, images, padding, visibility and listeners on child views. Each id-based
 * helper first resolves the child through getView, which caches lookups for this holder in
 * viewCache, and then calls its View-based overload. The image helpers fill in null defaults and
 * all end in UltimateImageLoaderHelper.loadImage. The adapter reference is read only by
 * getItemCount, which isLastItem relies on.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 
 * @Description UltimateRecyclerView 的 Holder
 */
public class UltimateRecycleHolder extends UltimateRecyclerviewViewHolder
		implements Holder
{
	/**
	 * Child views of itemView, keyed by id.
	 */
	private final SparseArray<View> viewCache = new SparseArray<View>( );
	private final  RecyclerView.Adapter adapter;
	
	public UltimateRecycleHolder( View convertView, RecyclerView.Adapter adapter )
	{
		super( convertView );
		this.adapter = adapter;
	}
	
	@SuppressWarnings( "unchecked" )
	@Override
	public <T extends View> T getView( int viewId )
	{
		// A null result is stored too but still reads as a miss, so an id missing from the row is
		// searched again on every call.
		View view = viewCache.get( viewId );
		if ( view == null )
		{
			view = itemView.findViewById( viewId );
			viewCache.put( viewId, view );
		}
		// The cast is unchecked, so asking for the wrong view type fails where the result is used,
		// not here.
		return ( T ) view;
	}
	
	/** Same lookup as getView (the name ultimaterecyclerview's holder gives it in later versions). */
	public <T extends View> T findViewByIdEfficient( int viewId )
	{
		return getView( viewId );
	}
	
	@Override
	public <T extends View> T getContentView( )
	{
		// Returns the whole row; the adapter attaches its item and header click listeners to this
		// view.
		return ( T ) itemView;
	}
	
	@Override
	public void setText( int viewId, Object text )
	{
		setText( getView( viewId ), text );
	}
	
	/**
	 * The view must be a TextView; the object is turned into text by UltimateUtils.getString.
	 */
	@Override
	public void setText( View v, Object text )
	{
		( ( TextView ) v ).setText( UltimateUtils.getString( text ) );
	}
	
	@Override
	public void setTypeFace( int viewId, String key )
	{
		setTypeFace( getView( viewId ), key );
	}
	
	@Override
	public void setTypeFace( View v, String key )
	{
		// The key is treated as the name of a string resource: an empty key, or one that names no
		// resource, clears the text.
		if ( UltimateUtils.isEmpty( key ) )
		{
			setText( v, "" );
			return;
		}
		// Every &, # and ; is stripped first, so "&title;" looks up the string resource named
		// title in the app's package.
		int resId = v.getResources( ).getIdentifier(
				key.replaceAll( "&", "" ).replaceAll( "#", "" )
						.replaceAll( ";", "" ), "string",
				v.getContext( ).getPackageName( ) );
		if ( resId == 0 )
		{
			setText( v, "" );
			return;
		}
		( ( TextView ) v ).setText( resId );
	}
	
	@Override
	public void setForegroundColorSpanText( int viewId, Object text,
			int[] start, int[] end, int[] foregroundColor, int[] flag )
	{
		setForegroundColorSpanText( getView( viewId ), text, start, end,
				foregroundColor, flag );
	}
	
	@Override
	public void setForegroundColorSpanText( View v, Object content,
			int[] start, int[] end, int[] foregroundColor, int[] flag )
	{
		// Wraps the four arrays into one ForegroundColorSpan TextSpanSet and hands it to
		// UltimateViewHelper.
		setTextSpanSet(
				v,
				content,
				new UltimateViewHelper.TextSpanSet( UltimateViewHelper.SpanType.ForegroundColorSpan, start, end,
						foregroundColor, flag ) );
	}
	
	@Override
	public void setTextSpanSet( int viewId, Object content,
			UltimateViewHelper.TextSpanSet... spanType )
	{
		setTextSpanSet( getView( viewId ), content, spanType );
	}
	
	@Override
	public void setTextSpanSet( View v, Object content, UltimateViewHelper.TextSpanSet... spanType )
	{
		UltimateViewHelper.setTextSpanSet( v, content, spanType );
	}
	
	@Override
	public void setTextColor( int viewId, String color )
	{
		setTextColor( getView( viewId ), color );
	}
	
	@Override
	public void setTextColor( int viewId, int color )
	{
		setTextColor( getView( viewId ), color );
	}
	
	@Override
	public void setTextColor( View v, String color )
	{
		// An empty string leaves the color unchanged; anything else goes through Color.parseColor,
		// which throws IllegalArgumentException on a string it cannot parse.
		if ( !UltimateUtils.isEmpty( color ) )
		{
			setTextColor( v, Color.parseColor( color ) );
		}
	}
	
	@Override
	public void setTextColor( View v, int color )
	{
		( ( TextView ) v ).setTextColor( color );
	}
	
	@Override
	public void setTextSize( int viewId, float size )
	{
		setTextSize( getView( viewId ), size );
	}
	
	@Override
	public void setTextSize( View v, float size )
	{
		// CompatTextView takes the size as given, in TextView's default scaled-pixel unit; other
		// TextViews get it in pixels after Compatible.compatTextSize.
		if ( v instanceof CompatTextView )
		{
			( ( TextView ) v ).setTextSize( size );
		}
		else
		{
			( ( TextView ) v ).setTextSize( TypedValue.COMPLEX_UNIT_PX,
					Compatible.compatTextSize( size ) );
		}
	}
	
	@Override
	public void setImageResource( int viewId, int resId )
	{
		setImageResource( getView( viewId ), resId );
	}
	
	@Override
	public void setImageResource( View v, int resId )
	{
		// Loads through the image loader as a DRAWABLE with no thumbnail scale, rather than
		// setting the resource directly.
		setImageViewByAddress( resId, ( ImageView ) v, UltimateImageLoaderHelper.LoadType.DRAWABLE, null );
	}
	
	@Override
	public void setBackgroundResource( int viewId, int resId )
	{
		setBackgroundResource( getView( viewId ), resId );
	}
	
	@Override
	public void setBackgroundResource( View v, int resId )
	{
		v.setBackgroundResource( resId );
	}
	
	@Override
	public void setBackgroundColor( int viewId, int color )
	{
		setBackgroundColor( getView( viewId ), color );
	}
	
	@Override
	public void setBackgroundColor( View v, int color )
	{
		v.setBackgroundColor( color );
	}
	
	@Override
	public void setBackgroundDrawable( int viewId, Drawable drawable )
	{
		setBackgroundDrawable( getView( viewId ), drawable );
	}
	
	@Override
	public void setBackgroundDrawable( View v, Drawable drawable )
	{
		v.setBackgroundDrawable( drawable );
	}
	
	@Override
	public void setImageBitmap( int viewId, Bitmap bitmap )
	{
		setImageBitmap( getView( viewId ), bitmap );
	}
	
	@Override
	public void setImageBitmap( View v, Bitmap bitmap )
	{
		( ( ImageView ) v ).setImageBitmap( bitmap );
	}
	
	@Override
	public void setVisibility( int viewId, int visibility )
	{
		setVisibility( getView( viewId ), visibility );
	}
	
	@Override
	public void setVisibility( View v, int visibility )
	{
		// Calls setVisibility only when the state differs.
		if ( v.getVisibility( ) != visibility )
		{
			v.setVisibility( visibility );
		}
	}
	
	@Override
	public int getVisibility( int viewId )
	{
		return getVisibility( getView( viewId ) );
	}
	
	@Override
	public int getVisibility( View v )
	{
		return v.getVisibility( );
	}
	
	@Override
	public void setPadding( int viewId, int left, int top, int right, int bottom )
	{
		setPadding( getView( viewId ), left, top, right, bottom );
	}
	
	@Override
	public void setPadding( View v, int left, int top, int right, int bottom )
	{
		// The arguments are in dp and are converted with ScreenInfo.dip2Px, with each pixel result
		// truncated to int.
		v.setPadding( ( int ) ScreenInfo.dip2Px( left ),
				( int ) ScreenInfo.dip2Px( top ),
				( int ) ScreenInfo.dip2Px( right ),
				( int ) ScreenInfo.dip2Px( bottom ) );
	}
	
	@Override
	public void setImageViewByAddress( Object address, int viewId,
			UltimateImageLoaderHelper.LoadType address_type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale )
	{
		// Each shorter overload passes null for the options and listener it lacks, so every call
		// ends in UltimateImageLoaderHelper.loadImage.
		setImageViewByAddress( address, viewId, address_type, thumbnailScale,
				null );
	}
	
	@Override
	public
			void
			setImageViewByAddress( Object address, ImageView v,
					UltimateImageLoaderHelper.LoadType address_type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale )
	{
		setImageViewByAddress( address, v, address_type, thumbnailScale, null );
	}
	
	@Override
	public void setImageViewByAddress( Object address, int viewId,
			UltimateImageLoaderHelper.LoadType address_type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale,
			DisplayImageOptions options )
	{
		setImageViewByAddress( address, viewId, address_type, thumbnailScale,
				options, null );
	}
	
	@Override
	public
			void
			setImageViewByAddress( Object address, ImageView v,
					UltimateImageLoaderHelper.LoadType address_type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale,
					DisplayImageOptions options )
	{
		setImageViewByAddress( address, v, address_type, thumbnailScale,
				options, null );
	}
	
	@Override
	public void setImageViewByAddress( Object address, int viewId,
			UltimateImageLoaderHelper.LoadType address_type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale,
			DisplayImageOptions options, ImageLoadingListener listener )
	{
		// The id form casts the found view to ImageView.
		setImageViewByAddress( address, ( ImageView ) getView( viewId ),
				address_type, thumbnailScale, options, listener );
	}
	
	@Override
	public void setImageViewByAddress( Object address, ImageView v,
			UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnailScale, DisplayImageOptions options,
			ImageLoadingListener listener )
	{
		UltimateImageLoaderHelper.loadImage( address, v, type, thumbnailScale,
				options, listener );
	}
	
	@Override
	public void setOnClickListener( int viewId, View.OnClickListener l )
	{
		setOnClickListener( getView( viewId ), l );
	}
	
	@Override
	public void setOnClickListener( View v, View.OnClickListener l )
	{
		v.setOnClickListener( l );
	}
	
	@Override
	public void setEnable( int viewId, boolean enable )
	{
		setEnable( getView( viewId ), enable );
	}
	
	@Override
	public void setEnable( View v, boolean enable )
	{
		v.setEnabled( enable );
	}
	
	@Override
	public boolean isLastItem( int position )
	{
		// Compares against getItemCount below, which for this library's adapter is the data count,
		// not the row count: 5 items make 4 the last, whatever header or footer rows exist.
		return position == getItemCount( ) - 1;
	}
	
	@Override
	public int getItemCount( )
	{
		// For UltimateRecycleAdapter the count leaves out the header, footer and load-more rows;
		// other adapters report their full count.
		return adapter instanceof UltimateRecycleAdapter ? ( ( UltimateRecycleAdapter<?> ) adapter ).getAdapterItemCount( )
				: adapter.getItemCount( );
	}
}
