/*
 * Shows the map page in a WebView, keeps a list of marker points in map pixel coordinates, draws
 * each one through the page's highlight JavaScript function and scrolls the view to them. Relative
 * positions from 0 to 1 are scaled by the fixed content size into pixels. Those pixels become
 * scroll offsets, using the current zoom and view size, that put the point at the view's centre.
 * The marker list goes into the state bundle and is sent to the page again after a restore.
 */
package de.sellenor.berlinmap;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * subclass of WebView for adding location marker and intelligently scrolling to them
 *
 */
public class BerlinMapWebView extends WebView {

    private static final String MARKER_POSITIONS_BUNDLE_KEY = "marker_positions";
    /**
     * Pixel size of the map content at scale 1; relative positions are multiplied by these values.
     */
    private static final float CONTENT_HEIGHT = 1765;
    private static final float CONTENT_WIDTH = 2496;

    private ArrayList<Point> markerPositions = new ArrayList<Point>();

    public BerlinMapWebView(Context context) {
        super(context);
    }

    public BerlinMapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BerlinMapWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        // The marker list shares the bundle with the WebView history, so restoreState can read it
        // back from the same bundle.
        outState.putSerializable(MARKER_POSITIONS_BUNDLE_KEY, markerPositions);
        return super.saveState(outState);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        WebBackForwardList webBackForwardList = super.restoreState(inState);

        //markers are restored after a short delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the current list; each restored point is then drawn again with
                // highlight.
                markerPositions = (ArrayList<Point>) inState.getSerializable(MARKER_POSITIONS_BUNDLE_KEY);
                for(Point p:markerPositions){
                    addMarkerJSCall(p.x, p.y);
                }
            }
        }, 200);

        return webBackForwardList;
    }

    public void clearLocationMarkers()
    {
        markerPositions.clear();
        loadUrl("javascript:clear();");
        refreshDrawableState();
    }

    public void scrollToCenter()
    {
        // Half of the content size, rounded down: 2496/2 and 1765/2.
        scrollToAbsolute(1248, 882);
    }

    private void addMarkerJSCall(int x, int y)
    {
        loadUrl("javascript:highlight("+x+","+y+");");
    }

    public void addLocationMarker(float relPosX, float relPosY, boolean scrollTo)
    {
        // For example, relPosX 0.5 gives 1248 and relPosY 0.5 gives round(882.5) = 883.
        int posX = Math.round(CONTENT_WIDTH* relPosX);
        int posY = Math.round(CONTENT_HEIGHT* relPosY);
        markerPositions.add(new Point(posX, posY));
        if(scrollTo)
            scrollToAbsolute(posX, posY);
        addMarkerJSCall(posX, posY);
    }

    public boolean hasLocationMarkers()
    {
        return !markerPositions.isEmpty();
    }

    /**
     * scrolls to center of smallest rectangle containing all location markers
     */
    public void scrollToCenterBetweenMarkers()
    {
        Rect rect = new Rect();

        // Left and top start at the largest coordinates and right and bottom at 0, so the first
        // marker narrows the box from both sides; with no markers the centre is (1248, 882), the
        // same point as scrollToCenter.
        rect.left = (int) CONTENT_WIDTH;
        rect.top = (int) CONTENT_HEIGHT;
        for(Point markerPosition:markerPositions)
        {
            rect.left = Math.min(rect.left,markerPosition.x);
            rect.right = Math.max(rect.right, markerPosition.x);
            rect.top = Math.min(rect.top,markerPosition.y);
            rect.bottom = Math.max(rect.bottom,markerPosition.y);
        }

        scrollToAbsolute(rect.centerX(), rect.centerY());
    }

    /**
     * scroll to point defined relative to drawable with default scale
     */
    private void scrollToAbsolute(int x, int y)
    {
        Point p = getScaledPoint(x,y);
        scrollTo(p.x,p.y);
    }

    /**
     * transforms point defined relative to data inside webview to absolute scaled coordinates to consider size and
     * current scale of webview
     */
    private Point getScaledPoint(int x, int y)
    {
        // Scales the point by the zoom and subtracts half the view size so the point lands in the
        // middle; with scale 2, x 100 and width 800 the offset is 200 - 400 = -200.
        return new Point(
            (int)(x*getScale()-getWidth()/2),
            (int)(y*getScale())-getHeight()/2);
    }

    @Override
    public void destroy() {
        setVisibility(GONE);
        removeAllViews();
        super.destroy();
    }
}
