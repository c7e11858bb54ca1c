package com.torbedor.iReader.cartoon;

/**
 * The fee state of one cartoon book's parser, kept by FeeManager under the book's key.
 */
public class ParserFee {
}
