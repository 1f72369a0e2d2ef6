/*
 * Shows the user's saved comics from the local SQLite database as a grid of cover images with
 * titles. The list can switch between the collection table and the wish-list table, and can be
 * sorted by date added, by series and issue, or by print date. The grid adapter is an inner class
 * that reads the fragment's shared comics field, so each reload reassigns that field and then
 * calls notifyDataSetChanged. onCreateView builds the adapter, whose constructor runs the first
 * query, and then the two spinners; spinner changes, onResume and update() all go through
 * update_filtro, which passes the first spinner's table to updatecomics, and updatecomics reads
 * the second spinner's order itself. Tapping a cover opens CoverPager for that comic.
 */
package mx.com.taldelin.miscomicsmx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Coleccion extends Fragment implements UpdateableFragment {

    /**
     * Read from the preferences in onCreateView, with an empty string when no id is stored.
     */
    String intUsuario;
    /**
     * Rows the grid currently shows; ComicsAdapter reads this field on every call, so reassigning
     * it changes what the grid draws after the next notifyDataSetChanged.
     */
    ArrayList<Comic> comics;
    /**
     * Entries of the first spinner: code "1" selects the collection table, "2" the wish list.
     */
    ArrayList<Filtro> filtros;
    Spinner order;
    /**
     * Sort entries of the second spinner; updatecomics switches on each entry's code, not on its
     * position.
     */
    ArrayList<Filtro> filtros2;
    Spinner order2;
    ComicsAdapter comicsadapter;
    /**
     * Snapshot of the first query's rows, taken at the end of the ComicsAdapter constructor;
     * update_filtro copies it into comics before reloading.
     */
    ArrayList<Comic> comicsall;

    private OnFragmentInteractionListener mListener;

    public Coleccion() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on each return to the fragment so rows changed elsewhere show up; onResume
        // follows onCreateView, so the spinners, adapter and comicsall already exist here.
        update_filtro();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_coleccion, container,false);
        SharedPreferences prefs=getActivity().getSharedPreferences("MCMXPrefs", Context.MODE_PRIVATE);
        intUsuario=prefs.getString("mcmx_userid", "");

        GridView gridview = (GridView) v.findViewById(R.id.gridView);
        // The constructor queries the database and fills both comics and comicsall, so it must run
        // before anything reads those lists.
        comicsadapter=new ComicsAdapter(getActivity());
        gridview.setAdapter(comicsadapter);
        // comics was filled by the ComicsAdapter constructor just above, so this must stay after
        // the adapter is built. update_filtro shows or hides the empty-state text after each reload.
        if(comics.size()==0){
            TextView txtempty=(TextView) v.findViewById(R.id.nocomics);
            if(txtempty!=null){
                txtempty.setVisibility(View.VISIBLE);
            }
        }


        order=(Spinner)v.findViewById(R.id.filtro);
        filtros=new ArrayList<>();
        filtros.add(new Filtro("1","Mis Comics"));
        filtros.add(new Filtro("2","Lista de Deseos"));
        // Filtro.toString returns the label, which is the text the ArrayAdapter draws for each
        // entry.
        ArrayAdapter<Filtro> adp=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_dropdown_item,filtros);
        order.setAdapter(adp);
        order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a source reruns the query with the order currently chosen in the second
                // spinner.
                update_filtro();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        order2=(Spinner)v.findViewById(R.id.filtro2);
        filtros2=new ArrayList<>();
        // Position 0 carries code "2", which updatecomics maps to date added descending, the same
        // order the adapter constructor uses, so the default choice matches the first load.
        filtros2.add(new Filtro("2","Agregado \u25BC"));
        filtros2.add(new Filtro("1","Agregado \u25B2"));
        filtros2.add(new Filtro("3","Alfab\u00E9tico \u25B2"));
        filtros2.add(new Filtro("4","Alfab\u00E9tico \u25BC"));
        filtros2.add(new Filtro("5","Publicaci\u00F3n \u25B2"));
        filtros2.add(new Filtro("6","Publicaci\u00F3n \u25BC"));
        ArrayAdapter<Filtro> adp2=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_dropdown_item,filtros2);
        order2.setAdapter(adp2);
        order2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an order reruns the query against the source selected in the first
                // spinner.
                update_filtro();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    /**
     * Needs onCreateView to have run, since it reads both spinners, comicsall and the adapter.
     * Example: first spinner on "Lista de Deseos" (code "2") and second on its third entry (code
     * "3") loads the wish list sorted by series name, then issue.
     */
    public void update_filtro() {
        comics=new ArrayList<Comic>(comicsall);
        String intFiltro=filtros.get(order.getSelectedItemPosition()).intFiltro;
        if(intFiltro.equals("1")){
            updatecomics("coleccion");
            comicsadapter.notifyDataSetChanged();
        }else if(intFiltro.equals("2")){
            updatecomics("deseos");
            comicsadapter.notifyDataSetChanged();
        }
        // Fragment.getView() is null while the fragment has no view, so the empty-state text is
        // toggled only once the layout exists.
        View txtempty=getView()==null ? null : getView().findViewById(R.id.nocomics);
        if(txtempty!=null){
            txtempty.setVisibility(comics.size()==0 ? View.VISIBLE : View.GONE);
        }

    }


    /**
     * Forwards the uri to the host activity only while attached; after onDetach the listener is
     * null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the interface fails
            // when it attaches rather than on first use.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void update() {
        // UpdateableFragment hook; it reloads with the current spinner choices, so like
        // update_filtro it needs the view to exist.
        update_filtro();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * One row of the join: the comic's columns plus the series name, all kept as text except
     * intS3.
     */
    class Comic {
        String intComic;
        String intSerie;
        String intIssue;
        String strVariante;
        String intImpresion;
        String dateImpreso;
        String dblPortada;
        String strSEO;
        String intPortada;
        String intTotal;
        String txtComic;
        String strSerie;
        String dateUpdate;
        Integer intS3;

        /**
         * Parameter order differs from field order: the series name is the third argument, and
         * both cursor loops pass strSerie in that slot.
         */
        Comic(String _intComic,String _intSerie,String _strSerie,String _intIssue,String _strVariante,String _intImpresion,String _dateImpreso,String _dblPortada,String _strSEO,String _intPortada,String _intTotal,String _txtComic,String _dateUpdate,Integer _intS3){
            intComic=_intComic;
            intSerie=_intSerie;
            intIssue=_intIssue;
            strVariante=_strVariante;
            intImpresion=_intImpresion;
            dateImpreso=_dateImpreso;
            dblPortada=_dblPortada;
            strSEO=_strSEO;
            intPortada=_intPortada;
            intTotal=_intTotal;
            txtComic=_txtComic;
            strSerie=_strSerie;
            dateUpdate=_dateUpdate;
            intS3=_intS3;
        }
    }
    /**
     * Spinner entry pairing a code, which the query logic switches on, with the label shown to the
     * user.
     */
    class Filtro {
        String intFiltro;
        String strFiltro;
        Filtro(String _intFiltro,String _strFiltro){
            intFiltro=_intFiltro;
            strFiltro=_strFiltro;
        }
        @Override
        public String toString(){
            return strFiltro;
        }
    }
    /* Render Grid */
    class ComicsAdapter extends BaseAdapter {
        Context context;

        ComicsAdapter(Context _context){
            context=_context;
            // Assigns the enclosing fragment's comics field, not a local list.
            comics = new ArrayList<>();
            // Opens a fresh database handle for this load and closes it once the cursor is
            // drained.
            SQLiteDatabase entries= new DBHelper(context).getWritableDatabase();
            // The LEFT joins plus the IS NOT NULL test on intPortada keep only collection rows
            // that match a comic with a cover flag, so getView gets a non-null intPortada to
            // parse.
            Cursor cr = entries.rawQuery("SELECT tblcomics.*,tblseries.strSerie FROM tblcolecciones "+
                    "LEFT OUTER JOIN tblcomics ON tblcomics.intComic=tblcolecciones.intComic "+
                    "LEFT OUTER JOIN tblseries ON tblcomics.intSerie=tblseries.intSerie "+
                    "WHERE tblcomics.intPortada IS NOT NULL ORDER BY tblcolecciones.datetime DESC",null);
            while (cr.moveToNext()) {
                Comic _comic=new Comic(
                        cr.getString(cr.getColumnIndex("intComic")),
                        cr.getString(cr.getColumnIndex("intSerie")),
                        cr.getString(cr.getColumnIndex("strSerie")),
                        cr.getString(cr.getColumnIndex("intIssue")),
                        cr.getString(cr.getColumnIndex("strVariante")),
                        cr.getString(cr.getColumnIndex("intImpresion")),
                        cr.getString(cr.getColumnIndex("dateImpreso")),
                        cr.getString(cr.getColumnIndex("dblPortada")),
                        cr.getString(cr.getColumnIndex("strSEO")),
                        cr.getString(cr.getColumnIndex("intPortada")),
                        cr.getString(cr.getColumnIndex("intTotal")),
                        cr.getString(cr.getColumnIndex("txtComic")),
                        cr.getString(cr.getColumnIndex("dateUpdate")),
                        cr.getInt(cr.getColumnIndex("intS3"))
                        );
                comics.add(_comic);
            }
            cr.close();
            entries.close();

            // A separate list, so later reassignments of comics leave this snapshot unchanged.
            comicsall=new ArrayList<Comic>(comics);
        }

        @Override
        public int getCount() {
            return comics.size();
        }

        @Override
        public Object getItem(int position) {
            return comics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as id, so ids change whenever a reload or re-sort moves a comic.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New cells store a ViewHolder in their tag so recycled cells skip the cover lookup;
            // the title view is still looked up on each bind.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.coleccion, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Comic comic=comics.get(position);
            Integer _intPortada=Integer.parseInt(comic.intPortada);
            String url;
            String strSEO=comic.strSEO;
            String intSerie=comic.intSerie;
            // intS3 equal to 1 takes precedence and loads the small image from the S3 bucket;
            // otherwise intPortada equal to 1 loads the small cover from the site; otherwise the
            // site's placeholder png is used. The first two append dateUpdate as a dt query value,
            // so a changed dateUpdate gives a new URL and a fresh download, while the placeholder
            // URL carries none.
            if(comic.intS3==1) {
                url="https://s3-us-west-2.amazonaws.com/img.taldelin.com.mx/"+intSerie+"/s/"+strSEO+".jpg?dt="+comic.dateUpdate;
            }else if(_intPortada==1) {
                url="https://taldelin.com.mx/covers/"+intSerie+"/small/"+strSEO+".jpg?dt="+comic.dateUpdate;
            }else{
                url="https://taldelin.com.mx/nocovers/"+intSerie+"/small/"+strSEO+".png";
            }
            ImageLoader.getInstance().displayImage(url, holder.cover);
            holder.cover.setOnClickListener(new AdapterView.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Reads the list at click time with the position bound when the cell was
                    // drawn, so it opens whichever comic sits at that position in the current
                    // list.
                    Comic comic=comics.get(position);
                    Intent i =new Intent(context, CoverPager.class);
                    i.putExtra("intComic",comic.intComic);
                    // CLEAR_TOP makes an existing CoverPager instance come to the top instead of
                    // stacking a second one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });

            TextView title=(TextView)convertView.findViewById(R.id.strComic);
            String strTitle=getstrComic(comic.txtComic,comic.intIssue,comic.strVariante,comic.intImpresion,comic.strSerie);
            title.setText(strTitle);
            return convertView;
        }

        class ViewHolder {
            ImageView cover;
            public ViewHolder(View base) {
                cover = (ImageView) base.findViewById(R.id.cover);
            }

        }
    }

    /**
     * Returns txtComic when it has a value; when it is empty or the literal text "null", builds
     * series name, issue number and variant and printing suffixes for values other than "0".
     * Example: txtComic "", strSerie "Serie", intIssue "5", strVariante "2", intImpresion "0"
     * gives "Serie #5 2ª Variante".
     */
    private String getstrComic(String txtComic,String intIssue,String strVariante,String intImpresion,String strSerie){
        String strTitle=txtComic;
        if(strTitle.equals("null") || strTitle.equals("")) {
            strTitle="";
            // A series name that is null or the text "null" is left out, so the title then starts
            // with " #".
            if (strSerie != null && !strSerie.equals("null")) {
                strTitle += strSerie;
            }
            strTitle += " #" + intIssue;
            if (!strVariante.equals("0")) {
                strTitle += " " + strVariante + "ª Variante";
            }
            if (!intImpresion.equals("0")) {
                strTitle += " " + intImpresion + "ª Impresión";
            }
        }
        return strTitle;
    }
    /**
     * Replaces comics with rows of the named table: "deseos" reads tblwish, any other value reads
     * tblcolecciones. The ORDER BY comes from the second spinner's code, and date-added sorts use
     * the datetime column of the table being read.
     */
    private void updatecomics(String tabla){
        comics = new ArrayList<>();
        SQLiteDatabase entries= new DBHelper(getActivity()).getWritableDatabase();
        Cursor cr;
        Filtro _filtro2=filtros2.get(order2.getSelectedItemPosition());
        String strOrden="";
        if(tabla.equals("deseos")) {
            // Codes 1 and 2 sort by date added, 3 and 4 by series name then issue, 5 and 6 by
            // print date; odd codes sort ascending, even codes descending.
            switch (_filtro2.intFiltro) {
                case "1":
                    strOrden = "tblwish.datetime ASC";
                    break;
                case "2":
                    strOrden = "tblwish.datetime DESC";
                    break;
                case "3":
                    strOrden = "tblseries.strSerie ASC, tblcomics.intIssue ASC";
                    break;
                case "4":
                    strOrden = "tblseries.strSerie DESC, tblcomics.intIssue DESC";
                    break;
                case "5":
                    strOrden = "tblcomics.dateImpreso ASC";
                    break;
                case "6":
                    strOrden = "tblcomics.dateImpreso DESC";
                    break;
            }
            // Same join and cover filter as the collection query, with tblwish in place of
            // tblcolecciones.
            cr = entries.rawQuery("SELECT tblcomics.*,tblseries.strSerie FROM tblwish "+
                    "LEFT OUTER JOIN tblcomics ON tblcomics.intComic=tblwish.intComic "+
                    "LEFT OUTER JOIN tblseries ON tblcomics.intSerie=tblseries.intSerie "+
                    "WHERE tblcomics.intPortada IS NOT NULL ORDER BY "+strOrden,null);
        }else{
            switch (_filtro2.intFiltro) {
                case "1":
                    strOrden = " tblcolecciones.datetime ASC";
                    break;
                case "2":
                    strOrden = " tblcolecciones.datetime DESC";
                    break;
                case "3":
                    strOrden = "tblseries.strSerie ASC, tblcomics.intIssue ASC";
                    break;
                case "4":
                    strOrden = "tblseries.strSerie DESC, tblcomics.intIssue DESC";
                    break;
                case "5":
                    strOrden = "tblcomics.dateImpreso ASC";
                    break;
                case "6":
                    strOrden = "tblcomics.dateImpreso DESC";
                    break;
            }
            cr = entries.rawQuery("SELECT tblcomics.*,tblseries.strSerie FROM tblcolecciones "+
                    "LEFT OUTER JOIN tblcomics ON tblcomics.intComic=tblcolecciones.intComic "+
                    "LEFT OUTER JOIN tblseries ON tblcomics.intSerie=tblseries.intSerie "+
                    "WHERE tblcomics.intPortada IS NOT NULL ORDER BY "+strOrden,null);
        }
        // Columns are looked up by name, so they come from tblcomics.* plus the joined strSerie.
        while (cr.moveToNext()) {
            Comic _comic=new Comic(
                    cr.getString(cr.getColumnIndex("intComic")),
                    cr.getString(cr.getColumnIndex("intSerie")),
                    cr.getString(cr.getColumnIndex("strSerie")),
                    cr.getString(cr.getColumnIndex("intIssue")),
                    cr.getString(cr.getColumnIndex("strVariante")),
                    cr.getString(cr.getColumnIndex("intImpresion")),
                    cr.getString(cr.getColumnIndex("dateImpreso")),
                    cr.getString(cr.getColumnIndex("dblPortada")),
                    cr.getString(cr.getColumnIndex("strSEO")),
                    cr.getString(cr.getColumnIndex("intPortada")),
                    cr.getString(cr.getColumnIndex("intTotal")),
                    cr.getString(cr.getColumnIndex("txtComic")),
                    cr.getString(cr.getColumnIndex("dateUpdate")),
                    cr.getInt(cr.getColumnIndex("intS3")));
            comics.add(_comic);
        }
        // Cursor and database are closed before returning; update_filtro then notifies the
        // adapter.
        cr.close();
        entries.close();
    }

}
