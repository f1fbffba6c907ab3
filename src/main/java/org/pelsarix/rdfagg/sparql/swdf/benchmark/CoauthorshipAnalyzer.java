/*
 * Provides the shared driver for the analyzers: subclasses supply init and runQuery, and the final
 * methods always call init before any query. Each regular file in the directory is read as
 * N-Triples into a fresh model and passed with its file name to runQuery. run appends every result
 * to one output file, while runOnEachFile returns a lazy iterator that runs the query file by file
 * as next is called.
 */
package org.pelsarix.rdfagg.sparql.swdf.benchmark;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class CoauthorshipAnalyzer {
	Logger logger = Logger.getLogger(getClass());

	
	abstract void init();
	abstract Model runQuery(Model m, String filename);
	
	final void run(String dirname, String resultFilename) throws Exception{
		init();

		File folder = new File(dirname);
		// listFiles returns null when dirname is not a readable directory, and the length check
		// below then throws a NullPointerException.
		File[] listOfFiles = folder.listFiles(); 

		FileOutputStream fout = new FileOutputStream(resultFilename);
		for (int i = 0; i < listOfFiles.length; i++) 
		{
			// Subdirectories and other non-regular entries are skipped.
			if (listOfFiles[i].isFile()) 
			{
				Model m = ModelFactory.createDefaultModel();
				try (FileInputStream fin = new FileInputStream(listOfFiles[i])) {
					m.read(fin, "", "N-TRIPLE");
				}

				Model subres = runQuery(m, listOfFiles[i].getName());
								
				// Results from all files are written one after another into a single stream, in
				// directory-listing order.
				subres.write(fout,"N-TRIPLE");
				fout.flush();
			}
		}
		fout.close();
	}
	final public Iterator<Model> runOnEachFile(String dirname) throws Exception {
		init();
		
		File folder = new File(dirname);
		final File[] listOfFiles = folder.listFiles(); 
		
		return new Iterator<Model>(){
			// i always points at the next regular file or past the end. The initializer block and
			// the skip loop in next keep this true, which is why hasNext only needs a bounds
			// check.
			int i=0;

			// skip leading entries that are not regular files
			{
				while(i< listOfFiles.length && !listOfFiles[i].isFile())
					i++;
			}
			
			@Override
			public boolean hasNext() {
				if(i<listOfFiles.length)
					return true;
				return false;
			}

			@Override
			public Model next() {
				// next does not check hasNext first, so calling it past the end fails with an
				// index error.
				Model subres;
				Model m = ModelFactory.createDefaultModel();
				try{
					try (FileInputStream fin = new FileInputStream(listOfFiles[i])) {
						m.read(fin, "", "N-TRIPLE");
					}
					subres = runQuery(m, listOfFiles[i].getName());
					i++;
					while(i< listOfFiles.length && !listOfFiles[i].isFile())
						i++;
				}catch(IOException ioe){
					// The IOException is wrapped because Iterator.next cannot declare checked
					// exceptions.
					throw new RuntimeException(ioe);
				}
				return subres;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove item from thisiterator");
				
			}
			
		};
	}
	
}
