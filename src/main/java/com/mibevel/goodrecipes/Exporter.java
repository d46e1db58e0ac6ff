/*
 * Converts recipes to and from XML whose recipes root holds recipe elements, and sends a recipe
 * through the system share chooser. Exports walk Cookbook recipes, let each Recipe fill its own
 * element through getXML, and write the DOM to the caller's stream with a default Transformer.
 * Imports parse a stream and build a Recipe from each recipe element. importRecipes stores the
 * recipes and their note children between Cookbook's beginUpdate or a given database, commitUpdate
 * and finishUpdate. importAssets copies a bundled asset folder onto external storage.
 */
package com.mibevel.goodrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mibevel.goodrecipes.entities.Recipe;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Exporter {
	
	/**
	 * Element names shared by export and import.
	 */
	private static String TAG_RECIPES	= "recipes";
	private static String TAG_RECIPE	= "recipe";
	private static String TAG_NOTE		= "note";
	
	/**
	 * Id returned by the most recent insert in importRecipes, so after a multi-recipe import it
	 * names the last recipe; -1 before any import.
	 */
	public static long lastImported = -1;
	
	/**
	 * Writes one recipe element per row of getAllRecipes, each Recipe loaded from the cursor's
	 * current row. The cursor is closed here, and the stream is left open for the caller.
	 */
	public static void exportRecipes( OutputStream stream ) throws TransformerException {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (ParserConfigurationException e) {
		}
		
		Node root = doc.appendChild( doc.createElement( TAG_RECIPES ) );
		
		Cursor recipeCursor = Cookbook.INSTANCE.getAllRecipes( null );
		while (recipeCursor.moveToNext()) {
			Recipe recipe = Cookbook.INSTANCE.getRecipe( null, recipeCursor );
			
			Element recNode = (Element)root.appendChild( doc.createElement( TAG_RECIPE ) ); 
			recipe.getXML( recNode );
		}
		recipeCursor.close();
			
		Source src = new DOMSource( doc );
		Result result = new StreamResult( stream );
		
		TransformerFactory.newInstance().newTransformer().transform( src, result );
	}
	
	public static void exportRecipe( OutputStream stream, Recipe recipe ) throws TransformerException {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (ParserConfigurationException e) {
		}
		
		// A single recipe goes under a recipes root, as in exportRecipes, where the importers look.
		Node root = doc.appendChild( doc.createElement( TAG_RECIPES ) );
		Element recNode = (Element)root.appendChild( doc.createElement( TAG_RECIPE ) ); 
		recipe.getXML( recNode );
		
		Source src = new DOMSource( doc );
		Result result = new StreamResult( stream );
		
		TransformerFactory.newInstance().newTransformer().transform( src, result );
	}
	
	public static void shareRecipe( Context context, Recipe recipe, boolean asText, boolean withImage, boolean asData ) {
		
		if (!asText && !withImage && !asData) {
			return;
		}
		
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.putExtra( Intent.EXTRA_SUBJECT, recipe.name );
		
		if (withImage) {
			intent.setType( "image/*" );
		} else {
			intent.setType( "text/plain" );
		}
		
		StringBuilder text = new StringBuilder();
		
		if (asText) {
			text.append( recipe.getTextToShare( context ) );
		}
		
		ArrayList<Uri> extraStreams = new ArrayList<Uri>();
		if (withImage) {
			extraStreams.add( recipe.imageURI );
		}
		// The XML goes to a temp file in the app's cache on external storage, where the receiving
		// app can read it, and is attached by file URI. If this fails, a toast is shown and the
		// share still goes out with whatever else was added.
		if (asData) {
			try {
				File tempFile = File.createTempFile( "share", ".xml", context.getExternalCacheDir() );
				try (OutputStream output = new BufferedOutputStream( new FileOutputStream( tempFile ) )) {
					exportRecipe( output, recipe );
				}
				extraStreams.add( Uri.parse( "file://" + tempFile ) );
				
				if (text.length() > 0) {
					text.append( '\n' );
				}
				text.append( context.getString( R.string.msg_share_info_amazon ) );
				
			} catch (Exception e) {
				Toast.makeText( context, context.getString( R.string.msg_unknown_error ), Toast.LENGTH_LONG ).show();
				e.printStackTrace();
			}
		}
		
		if (text.length() > 0) {
			intent.putExtra( Intent.EXTRA_TEXT, text.toString() );
		}
		
		// One attachment goes as a single EXTRA_STREAM. Two, when both withImage and asData are
		// set, switch the action to ACTION_SEND_MULTIPLE with a list.
		switch (extraStreams.size()) {
		case 0:
			break;
		case 1:
			intent.putExtra( Intent.EXTRA_STREAM, extraStreams.get( 0 ) );
			break;
		default:
			intent.setAction( Intent.ACTION_SEND_MULTIPLE );
			intent.putParcelableArrayListExtra( Intent.EXTRA_STREAM, extraStreams );
			break;
		}
		
		context.startActivity( Intent.createChooser( intent, context.getString( R.string.title_share ) ) );
	}
	
	/**
	 * Passes a null database, so the import runs its own Cookbook update with the clear flag.
	 */
	public static int importRecipes( InputStream stream, boolean clear ) throws Exception {
		return importRecipes( null, stream, clear );
	}
	
	/**
	 * When db is given, beginUpdate and clear are skipped, but commitUpdate and finishUpdate still
	 * run on that database. Returns the number of recipe elements found.
	 */
	public static int importRecipes( SQLiteDatabase db, InputStream stream, boolean clear ) throws Exception {
		
		Document doc;
		Element root;
		NodeList recipeNodes;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Reject DTDs to keep external entities out of imported files
		try {
			docFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		doc = docBuilder.parse( stream );
		
		root = doc.getDocumentElement();
		// getElementsByTagName searches all descendants, so recipe elements need not be direct
		// children of the root.
		recipeNodes = root.getElementsByTagName( TAG_RECIPE );
		
		if (db == null) {
			db = Cookbook.INSTANCE.beginUpdate( clear );
		}
		try {
			for (int i=0; i < recipeNodes.getLength(); i++) {
				Element recNode = (Element)recipeNodes.item( i );
				Recipe recipe = new Recipe( recNode );
				lastImported = Cookbook.INSTANCE.insertRecipe( db, recipe );
				
				// Notes are searched under each recipe element and stored against the id that was
				// just inserted.
				NodeList noteNodes = recNode.getElementsByTagName( TAG_NOTE );
				for (int j=0; j < noteNodes.getLength(); j++) {
					Node noteNode = noteNodes.item( j );
					Cookbook.INSTANCE.insertNote( db, lastImported, noteNode.getTextContent() );
				}
			}
			Cookbook.INSTANCE.commitUpdate( db );
			return recipeNodes.getLength();
		} finally {
			Cookbook.INSTANCE.finishUpdate( db );
		}
	}
	
	/**
	 * Reads only the first recipe element and builds a Recipe from it without writing to the
	 * database.
	 */
	public static Recipe importRecipe( InputStream stream ) throws Exception {
		
		Document doc;
		Element root;
		NodeList recipeNodes;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Reject DTDs to keep external entities out of imported files
		try {
			docFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		doc = docBuilder.parse( stream );
		
		root = doc.getDocumentElement();
		recipeNodes = root.getElementsByTagName( TAG_RECIPE );
		
		Element recNode = (Element)recipeNodes.item( 0 );
		Recipe recipe = new Recipe( recNode );
		return recipe;
	}
	
	/**
	 * Copies each file of the asset folder into a folder of the same name at the root of external
	 * storage, 4096 bytes at a time. An existing file is overwritten because FileOutputStream
	 * truncates it. An IOException is only logged.
	 */
	public static void importAssets( Context context, String path ) {
		AssetManager amgr = context.getAssets();
		
		try {
			String[] files = amgr.list( path );
			byte[] buf = new byte[4096];
			int len;
			
			File folder = new File( Environment.getExternalStorageDirectory(), path );
			folder.mkdir();
			
			for (String fileName : files) {
				InputStream is = amgr.open( path + "/" + fileName );
				
				File file = new File( folder, fileName );
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream( file );
				
				while ((len = is.read( buf )) != -1) {
					fos.write( buf, 0, len );
				}
				
				fos.close();
				is.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
