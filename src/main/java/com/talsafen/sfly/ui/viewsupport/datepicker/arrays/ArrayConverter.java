/*
 * Splits a flat array into a row-by-col matrix in row-major order, e.g. six items with row 2, col
 * 3 give rows 0–2 and 3–5.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.arrays;

/**
 * 数组转化为矩阵的工具类
 */
public final class ArrayConverter {

	public ArrayConverter() {

	}

	public static String[][] arraysConvert(String array[], int row, int col) {

		String convertArr[][] = new String[row][col];

		for (int i = 0; i < row; i++) {

			convertArr[i] = new String[col];

			// Row i takes elements i*col to i*col+col-1, so array must hold at least row*col items
			// or arraycopy throws.
			System.arraycopy(array, i * col, convertArr[i], 0, col);

		}

		return convertArr;

	}

}
