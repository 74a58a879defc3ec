/*
 * Lays out a container's components in a fixed grid of rows and columns, where one cell may hold
 * several components placed side by side. Components fill the grid in the order they are added: a
 * constraint string containing ENDCOL or ENDROW moves the cursor to the next cell or row, and any
 * other constraint keeps the cursor in the current cell. calculate() derives preferred sizes,
 * per-row and per-column minimums and percentage shares, and caches them until invalidateLayout
 * clears valid. layoutContainer splits the container by those shares while honouring minimums,
 * then divides each cell's width among its components. paintLayout runs the same pass but outlines
 * each cell.
 */
package com.miralia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class TableLayout implements LayoutManager2 {

	/**
	 * Matched as substrings, so one constraint may hold both markers: ENDCOL advances the column,
	 * then ENDROW resets it to 0 and moves down a row.
	 */
	static final String ENDCOL = ":ENDCOL:";
	static final String ENDROW = ":ENDROW:";


	/**
	 * Fractions of the available width and height per column and row, rebuilt by calculate().
	 */
	double [] colPercent;
	double [] rowPercent;
	int [] colMinimum;
	int [] rowMinimum;
	int rows;
	int cols;

	int preferredWidth;
	int preferredHeight;

	// 3D array. For each row, a column, and for each column
	// an array of components (initially 3 components per column
	// are possible; the array is doubled when this limit is
	// reached).
	Component [][][] matrix;

	/**
	 * Insertion cursor: curY is the row, curX the column, curSubX the next free slot in that cell.
	 */
	int curX = 0;
	int curY = 0;
	int curSubX = 0;

	boolean valid;


	public void addLayoutComponent( Component comp, Object constraints ) {
		// A null constraint becomes "", which holds no marker, so the component stays in the
		// current cell.
		addLayoutComponent( (constraints==null) ? "" : constraints.toString(), comp );
	} // end addLayoutComponent


	public void addLayoutComponent( String end, Component comp ) {

		// this must be before we check if we're out of a row
		// and move to next row.
		if ( curX == cols ) {
			// Wrapping waits until the next add, so with 2 columns an ENDCOL in column 1 leaves
			// curX at 2 and only the following component starts row 1.
			curX = 0;
			curY++;
		}

		// Example: with rows = 2, a component arriving once curY reaches 2 is rejected.
		if (curY >= rows) {
			throw new IllegalArgumentException("Trying to add more rows("
							   + (curY+1)
							   + " than declared ("
							   + rows
							   + ").");
		}

		// A cell starts with 3 slots and doubles when full, to 6 and then to 12.
		if ( curSubX == matrix[curY][curX].length ) {
			// Create a bigger bucket to hold the components.
			Component [] newBucket;
			newBucket = new Component[ 2 * matrix[curY][curX].length ];
			System.arraycopy( matrix[curY][curX], 0, newBucket, 0, matrix[curY][curX].length );
			matrix[curY][curX] = newBucket;
		}

		matrix[curY][curX][curSubX++] = comp;

		if ( end.indexOf(ENDCOL) != -1 ) {
			curSubX = 0;
			curX++;
		}

		if ( end.indexOf(ENDROW) != -1 ) {
			curSubX = 0;
			curX = 0;
			curY++;
		}

	} // end addLayoutComponent



	public Dimension maximumLayoutSize( Container target ) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

	} // end maximumLayoutSize


	public float getLayoutAlignmentX( Container target ) {
		return (float)0.5;

}

public float getLayoutAlignmentY( Container target )  {
	return (float)0.5;
} // end getLayoutAlignmentY


public void invalidateLayout( Container target ) {
	checkContainer(target);
	valid = false;
}




public void removeLayoutComponent( Component comp )
{
	// Here x walks rows and y walks columns, matching matrix[row][col]; the freed slot becomes
	// null and is skipped by the sizing and placing code.
	for ( int x = 0; x < rows; x++ ) {
		for ( int y = 0; y < cols; y++ ) {
			for ( int c = 0; c<matrix[x][y].length; c++ ) {
				if ( matrix[x][y][c] == comp ) {
					matrix[x][y][c] = null;
				}
			}
		}
	}
}


public Dimension preferredLayoutSize( Container target )
{
	Dimension dim;
	Insets insets;
	checkContainer(target);

	if (!valid) {
		calculate();
	}
	insets = target.getInsets();

	dim = new Dimension( preferredWidth +  insets.left + insets.right,
			       preferredHeight + insets.top + insets.bottom);
	return dim;
} // end preferredLayoutSize



public Dimension minimumLayoutSize( Container target )
{
	Dimension dim;
	Insets insets;
	checkContainer(target);

	if (!valid) {
		calculate();
	}

	// Minimum size is the sum of column minimums by the sum of row minimums, plus insets.
	int minWidth=0;
	for ( int y = 0; y < cols; y++ ) {
		minWidth += colMinimum[y];
	}

	int minHeight=0;
	for ( int x = 0; x < rows; x++ ) {
		minHeight += rowMinimum[x];
	}

	insets = target.getInsets();
	dim = new Dimension( minWidth +  insets.left + insets.right,
			       minHeight + insets.top + insets.bottom);
	return dim;
} // end minimumLayoutSize

public void paintLayout( Graphics g, Container target )
{
	// Orange marks the outer bounds and the area inside the insets; each cell is then outlined in
	// green.
	g.setColor( Color.orange );
	Dimension targetSize = target.getSize();
	g.drawRect (0,0, targetSize.width-1, targetSize.height-1 );
	Insets targetInsets = target.getInsets();

	g.drawRect ( targetInsets.left, targetInsets.top,
		       targetSize.width-1-targetInsets.left-targetInsets.right,
		       targetSize.height-1-targetInsets.top-targetInsets.bottom );


	workLayoutContainer( target, g );

} // end paintLayout



public void layoutContainer( Container target )
{

	// A null Graphics makes the shared pass set component bounds instead of painting.
	workLayoutContainer( target, null );


} // end layoutContainer


private void workLayoutContainer( Container target, Graphics g )
{
	int x=0;
	int y=0;
	double [] colSize = new double [cols];
	boolean [] doneCol = new boolean [cols];
	// Share of the width not yet claimed by columns fixed at their minimum.
	double totalPercent = 1.00;

	checkContainer(target);

	if (!valid) {
		calculate();
	}

	Insets insets = target.getInsets();

	Dimension newSize = target.getSize();
	newSize.width -=  insets.left+insets.right;
	newSize.height -=insets.top+insets.bottom;

	// Take care of minimal sizes!
	boolean finished = false;
	// Example: width 300, shares 0.1 and 0.9, column 0 minimum 50: it wants 30, so it gets 50,
	// width drops to 250 and totalPercent to 0.9; the rescan gives column 1 250 × 0.9 / 0.9 = 250.
	while (!finished) {
		for ( finished = true, x = 0; x < cols; x++ ) {
			if (!doneCol[x]) {
				double wantSize = newSize.width * (colPercent[x]/totalPercent);
				if ( wantSize < colMinimum[x] ) {
					// If even the minimum does not fit, the column takes all that is left and
					// later columns shrink to 0.
					if ( newSize.width < colMinimum[x] ) {
						colSize [x] = newSize.width;
						newSize.width = 0;
					} else {
						colSize [x] = colMinimum[x];
						newSize.width -= colMinimum[x];
					}
					doneCol[x] = true;
					finished = false;
					totalPercent -= colPercent[x];
					// Restarting the scan recomputes earlier columns from the reduced width and
					// share.
					break;
				}

				// Provisional; overwritten on a later pass if another column gets fixed.
				colSize[x]=wantSize;

			}
		}
	}


	double [] rowSize = new double [rows];
	boolean [] doneRow = new boolean [rows];
	totalPercent = 1.00;

	// Take care of minimal sizes!
	finished = false;
	while (!finished) {
		for ( finished = true, y = 0; y < rows; y++ ) {
			if (!doneRow[y]) {
				double wantSize = newSize.height * (rowPercent[y]/totalPercent);
				if ( wantSize < rowMinimum[y] ) {
					if ( newSize.height < rowMinimum[y] ) {
						rowSize [y] = newSize.height;
						newSize.height = 0;
					} else {
						rowSize [y] = rowMinimum[y];
						newSize.height -= rowMinimum[y];
					}
					doneRow[y] = true;
					finished = false;
					totalPercent -= rowPercent[y];
					break;
				}

				rowSize[y]=wantSize;

			}
		}
	}

	// Left and top edges are kept as doubles so rounding does not build up across cells.
	double dl = insets.left;
	double dt = insets.top;
	for ( y = 0; y < rows; y++ ) {
		for ( x = 0; x < cols; x++ ) {
			if ( g==null ) {
				distributeSpace( dl, dt, (int) colSize[x], (int) rowSize[y], x, y, matrix[y][x] );
			} else {
				paintSpace( g, dl, dt, colSize[x], rowSize[y], x, y, matrix[y][x] );
			}

			dl+=colSize[x];
		}
		dl=insets.left;
		dt+=rowSize[y];
	}

} // end workLayoutContainer


private void distributeSpace( double dl, double dt, double colSize, double rowSize, int x, int y, Component comps[] )
{
	boolean done = false;
	// left counts every slot, including nulls; k counts only the occupied ones that share the
	// width.
	int left = comps.length;
	boolean[] doneComp = new boolean [left];
	double [] compSize = new double [left];
	int i = 0;
	int k = 0;

	for ( int j = 0; j < left; j++ ) {
		if (comps[j]!=null) {
			k++;
		}
	}

	// Repeated until no share is below its minimum: components whose share is below their minimum
	// width get that minimum, the others share the remaining width.
	while (!done) {
		for ( done = true, i = 0; i < left; i++ ) {
			if ((!doneComp[i]) && comps[i]!=null) {
				Dimension minSize = comps[i].getMinimumSize();
				// Example: width 100, two components with minimums 70 and 10: 50 < 70 gives the
				// first 70 and leaves 30 for one; the rescan gives the second 30.
				if ( colSize / k < minSize.width )
				{
					// A minimum wider than the remaining width is cut down to that width.
					if (minSize.width>colSize) {
						minSize.width = (int) colSize;
					}
					compSize[i] = minSize.width;
					colSize -= minSize.width;
					doneComp[i] = true;
					done = false;
					k--;
				} else {
					compSize[i] = colSize / k ;
				}

			}
		}
	}

	for ( k=0; k < left; k++ ) {
		if (comps[k]!=null) {
			// Every component takes the full row height and they are placed left to right.
			comps[k].setBounds( (int) dl, (int) dt, (int) compSize[k], (int) rowSize );
			dl+=compSize[k];
		}
	}

} // end distributeSpace



private void paintSpace( Graphics g, double dl, double dt, double colSize, double rowSize, int x, int y, Component comps[] )
{
	g.setColor( Color.green );
	// The -1 keeps the outline inside the cell.
	g.drawRect( (int) dl, (int)dt, (int)colSize -1, (int)rowSize -1 );

} // end paintSpace



private void calculate () {

	int[] curColWidth = new int [cols];
	int[] curRowHeight = new int [rows];
	int totalHeight = 0;

	preferredWidth = 0;
	// Shares are rebuilt from zero on each call.
	for ( int initCol = 0; initCol < colPercent.length; initCol++ ) colPercent[initCol] = 0.0;
	for ( int initRow = 0; initRow < rowPercent.length; initRow++ ) rowPercent[initRow] = 0.0;

	for ( int x = 0; x < rows; x++ ) {
		Component thisComp;
		int maxHeight = 0;
		int minHeight = 0;
		int curWidth = 0;

		for ( int y = 0; y < cols; y++ ) {
			int thisComp_width = 0;
			int thisComp_height = 0;
			int thisComp_mwidth = 0;
			int thisComp_mheight = 0;
			// Inside a cell, widths add up because components sit side by side, while height is
			// the tallest.
			for ( int c = 0; c<matrix[x][y].length; c++ ) {
				if ( ( thisComp = matrix[x][y][c] ) != null ) {
					Dimension minSize = thisComp.getMinimumSize();
					Dimension prefSize = thisComp.getPreferredSize();

					thisComp_width +=  prefSize.width;
					thisComp_height = Math.max(thisComp_height, prefSize.height);
					thisComp_mwidth +=  minSize.width;
					thisComp_mheight = Math.max(thisComp_mheight, minSize.height);
				}
			}
			maxHeight = Math.max(thisComp_height, maxHeight);
			minHeight = Math.max(thisComp_mheight, minHeight);
			// A column's minimum is the widest minimum any row needs in it.
			colMinimum[y] = Math.max(thisComp_mwidth, colMinimum[y]);
			curColWidth[y] = thisComp_width;

			curWidth += thisComp_width;
		}

		// Running average of each column's share over the rows seen so far.
		for ( int y = 0; y < cols; y++ ) {
			// Example: row 0 widths 100/300 give 0.25/0.75; row 1 widths 200/200 give 0.5 each.
			// After row 1, column 0 is (0.25*1 + 0.5)/2 = 0.375. A row without width, such as a
			// row with no components yet, gives each column an equal share.
			colPercent[y] = (colPercent[y] * x
				+ (curWidth == 0 ? 1.0 / cols : (double) curColWidth[y] / curWidth)) / (x+1);
		}
		// Preferred width is the widest row; preferred height is the sum of the row heights.
		preferredWidth = Math.max(curWidth, preferredWidth);

		rowMinimum[x] = minHeight;

		curRowHeight[x] = maxHeight;

		totalHeight += maxHeight;

	}

	for ( int x = 0; x < rows; x++ ) {
		// Row shares are proportional to each row's preferred height.
		rowPercent[x] = (double) curRowHeight[x] / (double) totalHeight;
	}

	preferredHeight = totalHeight;
	// Set last, so the cached values are used only after all arrays are filled.
	valid=true;

} // end calculate



private void checkContainer(Container target) {/*nothing*/}


public TableLayout (int columns, int rows) {
	this( columns, rows, null );
} // end TableLayout



public TableLayout (int columns, int rows, Container target) {

	this.cols = columns;
	this.rows = rows;

	this.colPercent = new double [columns];
	this.rowPercent = new double [rows];
	this.colMinimum = new int [columns];
	this.rowMinimum = new int [rows];
	// The matrix is indexed [row][column], while the constructor takes columns first:
	// TableLayout(2, 3) gives 3 rows of 2 columns.
	this.matrix = new Component [rows][][];

	for (int x=0; x<rows; x++) {
		this.matrix[x] = new Component [columns][];
		for (int y=0; y<columns; y++) {
			this.matrix[x][y] = new Component [3];
		}
	}

} // end TableLayout


} // end TableLayout
