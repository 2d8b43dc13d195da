/*
 * Shows billing options as RecyclerView rows, one per MarketItem, each with an edition or
 * subscription image downloaded asynchronously. Items that carry a Purchase are treated as owned
 * and show their status; items without one show a price and a buy button. The restore, buy and
 * detail listeners are read from the adapter's fields at bind time and captured per row, so the
 * setters must run before rows are bound. The item list is held as given, and the addItem methods
 * notify the exact inserted position so only that row is redrawn.
 */
package com.gartaro.folhinha.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.gartaro.folhinha.R;
import com.gartaro.folhinha.Util;
import com.gartaro.folhinha.pagecurl.BitmapData;
import com.gartaro.folhinha.pagecurl.DownloadImage;
import com.gartaro.folhinha.pagecurl.IEventFileListener;

import java.util.Date;
import java.util.List;

public class AdapterBillingRecyclerView extends RecyclerView.Adapter<AdapterBillingRecyclerView.ViewHolder> {

    /**
     * Backing list, shared with the caller; adding to it directly, without the addItem methods,
     * leaves the RecyclerView unnotified.
     */
    private List<MarketItem> marketItems;
    private LayoutInflater layoutInflater; // resp por criar linhas na recycler view qdo bind
    /**
     * Bound to every row's restore button, whether or not the button is visible.
     */
    private OnItemClickListener restore;
    private OnItemClickListener comprar;
    /**
     * Replaces the buy action on the button of owned subscription rows.
     */
    private OnItemClickListener detalhar;

    private String textAssinatura = "A assinatura da FOLHINHA libera todos os conteúdos disponíveis durante um período de 1(um) ano contados a partir da assinatura.";
    private String textProduto =    "Comprando individualmente a FOLHINHA você terá acesso completo para a edição.";



    public AdapterBillingRecyclerView(@NonNull Context context, List<MarketItem> marketItems) {

        //inflater of row
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.marketItems = marketItems;
    }



    /**
     * The index must lie between 0 and the current size; List.add throws IndexOutOfBoundsException
     * outside that range.
     */
    public void addItem(int index, MarketItem itemOption)
    {
        this.marketItems.add(index, itemOption ); // posição, valor

        notifyItemInserted(index);
    }

    public void addItem( MarketItem marketItem )
    {
        this.marketItems.add( marketItem ); // posição, valor
        // The appended item sits at the last position, e.g. a list grown to 3 items notifies
        // position 2.
        notifyItemInserted( marketItems.size()-1 );
    }

    public void setRestore(OnItemClickListener restore) {
        this.restore = restore;
    }

    public void setComprar(OnItemClickListener comprar) {
        this.comprar = comprar;
    }

    public void setDetalhar(OnItemClickListener detalhar) {
        this.detalhar = detalhar;
    }

    // -----------------------------------------------------------
    //            RecyclerView.Adapter - ViewHolder
    // -----------------------------------------------------------

    @NonNull
    @Override
    public AdapterBillingRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View view = layoutInflater.inflate(R.layout.market_item,parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    /**
     * Downloads the edition image for the year and applies it to the row. A subscription row shows
     * the image with a larger margin plus the subscription overlay; other rows get a small margin
     * and no overlay.
     */
    private void getImage( ViewHolder holder, int ano, boolean stAssinatura ){

        DownloadImage d  =  new DownloadImage ( new BitmapData("folhinha"+ano, null, 0, new Date() ) );

        d.setListener(new IEventFileListener() {
            @Override
            public void onExecute(BitmapData bitmapData) {
                // The cast requires ivFolhinha's parent to be a RelativeLayout, otherwise this
                // throws ClassCastException.
                ViewGroup.MarginLayoutParams txtParamsRes = (RelativeLayout.LayoutParams) holder.ivFolhinha.getLayoutParams();

                // Both branches set margins and overlay visibility explicitly, because a recycled
                // holder still carries the layout of the row it showed before.
                if( stAssinatura) {

                    holder.ivFolhinha.setImageBitmap( bitmapData.getBitmap());
                    txtParamsRes.setMargins(10, 0, 0, 100);
                    holder.ivFolhinha.setLayoutParams(txtParamsRes);
                    holder.ivAssinatura.setVisibility(View.VISIBLE);

                }else {
                    holder.ivFolhinha.setImageBitmap(bitmapData.getBitmap());
                    txtParamsRes.setMargins(5, 0, 0, 0);
                    holder.ivFolhinha.setLayoutParams(txtParamsRes);
                    holder.ivAssinatura.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(Throwable throwable) {


            }
        });
        d.setFile("folhinha"+ano);
        // For year 2024 this requests /editoravozes/web/view/app/Folhinhas/2024/folhinha2024_m.png
        // on the domain from Util.getDomainFolhinha().
        d.execute( Util.getDomainFolhinha()+"/editoravozes/web/view/app/Folhinhas/"+ ano + "/folhinha" + ano + "_m.png" );
    }

    //  bind dos dados à row-view
    // LISTAS = cada row dessa lista será exibia à sua maneira ao listar o recyclerview
    @Override
    public void onBindViewHolder(@NonNull AdapterBillingRecyclerView.ViewHolder holder, int position) {

        MarketItem marketItem = marketItems.get(position);

        // Restore is bound on every row, including owned products whose restore button is hidden
        // below.
        holder.bindRestaurar( marketItem, this.restore );


        // A non-null Purchase marks the item as owned; the else branch renders it as available for
        // sale.
        if( marketItem.getPurchase() != null ) {

            if (marketItem.isAssinatura()) {

                // Subscription rows use Util.getAno() with no SKU, while product rows derive the
                // year from the SKU.
                getImage( holder, Util.getAno() ,marketItem.isAssinatura() ); // faz async download da imagem

                    holder.tvAno.setText("ASSINATURA");
                    holder.itemLayout.setBackgroundResource(R.drawable.rectangle_orange);
                    holder.tvTexto.setBackgroundResource(R.drawable.rectangle_orange);
                    holder.tvTexto.setText( this.textAssinatura );

                    // Both renewal cases show "Ativa" and differ only in the detail line.
                    if(marketItem.getPurchase().isAutoRenewing()) {
                        holder.tvPreco.setText("Ativa");
                        holder.tvInformeDetail.setText("Renovação automática");

                    }else{
                        holder.tvPreco.setText("Ativa");
                        holder.tvInformeDetail.setText("Não se renova");
                    }

                    // Runs after the renewal texts so a pending purchase overwrites them with
                    // "Pendente".
                    if( marketItem.getPurchase().getPurchaseState() == Purchase.PurchaseState.PENDING ) {
                        holder.tvPreco.setText("Pendente");
                        holder.tvInformeDetail.setText("Veja em detalhar");
                    }

                    // The buy button is reused as a detail button, and bindDetalhar replaces any
                    // buy listener left from an earlier binding of this holder.
                    holder.btnComprar.setText("Detalhar");
                    holder.bindDetalhar(marketItem, this.detalhar );
                    holder.btnRestaurar.setVisibility( View.VISIBLE );
                    holder.btnComprar.setVisibility( View.VISIBLE );

            } else {

                getImage( holder, Util.getAno(marketItem.getSku()) ,marketItem.isAssinatura() ); // faz async download da imagem

                holder.tvTexto.setText( textProduto );
                holder.itemLayout.setBackgroundResource(R.drawable.rectangle_green);
                holder.tvTexto.setBackgroundResource(R.drawable.rectangle_green);
                holder.tvAno.setText("EDIÇÃO "+Util.getAno(marketItem.getSku()));
                // Owned editions need no action, so both buttons are hidden.
                holder.btnRestaurar.setVisibility( View.GONE );
                holder.btnComprar.setVisibility( View.GONE );
                holder.tvPreco.setText("Pago");
                holder.tvInformeDetail.setText("Conteúdo livre");
            }

        }else{

            // getPreco reads only subscription offers and returns an empty string when that lookup
            // fails.
            holder.tvPreco.setText(marketItem.getPreco());
            holder.btnRestaurar.setVisibility( View.VISIBLE );
            holder.btnComprar.setVisibility( View.VISIBLE );

            // Overwrites any detail listener a recycled holder kept from an owned subscription
            // row.
            holder.bindComprar( marketItem, this.comprar );

            if( marketItem.isAssinatura() ){

                getImage( holder, Util.getAno() ,marketItem.isAssinatura() ); // faz async download da imagem
                holder.tvTexto.setText( textAssinatura );
                holder.itemLayout.setBackgroundResource(R.drawable.rectangle_orange);
                holder.tvTexto.setBackgroundResource(R.drawable.rectangle_orange);
                holder.tvAno.setText("ASSINATURA");
                holder.tvInformeDetail.setText("Auto-renovável");

            } else {

                getImage( holder, Util.getAno(marketItem.getSku()) ,marketItem.isAssinatura() ); // faz async download da imagem
                holder.tvTexto.setText( textProduto );
                holder.tvAno.setText("EDIÇÃO "+Util.getAno(marketItem.getSku()));
                holder.tvInformeDetail.setText("Compra única");
                holder.itemLayout.setBackgroundResource(R.drawable.rectangle_green);
                holder.tvTexto.setBackgroundResource(R.drawable.rectangle_green);
            }
        }
    }

    @Override
    public int getItemCount() {
        return marketItems.size();
    }

    // -----------------------------------------------------------
    //             RecyclerView.Adapter - Click
    // -----------------------------------------------------------

    // Interface para implementação do clique
    public interface OnItemClickListener {

        /**
         * Receives the item of the row whose button was clicked.
         */
        void onItemClick( MarketItem marketItem );
    }

    // Calss Holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAno;
        private TextView tvPreco;
        private TextView tvInforme;
        private TextView tvInformeDetail;
        private TextView tvTexto;
        private Button btnRestaurar;
        private Button btnComprar;
        private ImageView ivFolhinha, ivAssinatura;
        private RelativeLayout itemLayout;

        public ViewHolder( View itemView ){
            super( itemView );
            tvAno = (TextView) itemView.findViewById(R.id.tvAno);
            tvPreco = (TextView) itemView.findViewById(R.id.tvPreco);
            tvInforme = (TextView) itemView.findViewById(R.id.tvInforme);
            tvInformeDetail = (TextView) itemView.findViewById(R.id.tvInformeDetail);
            ivFolhinha =  (ImageView) itemView.findViewById(R.id.ivFolhinha);
            ivAssinatura = (ImageView) itemView.findViewById(R.id.ivAssinatura);
            btnRestaurar = (Button) itemView.findViewById(R.id.ibRestaurar);
            btnComprar = (Button) itemView.findViewById(R.id.ibComprar);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            tvTexto = (TextView) itemView.findViewById( R.id.tvTexto );

            itemView.findViewById( R.id.itemLayout );

        }

        /**
         * The item and listener are captured when bound; each call replaces the button's previous
         * click listener.
         */
        public void bindComprar( final MarketItem marketItem, final OnItemClickListener listener  ){

            btnComprar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onItemClick( marketItem );
                }
            });

        }

        public void bindRestaurar( final MarketItem marketItem, final OnItemClickListener listener  ){

            btnRestaurar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onItemClick( marketItem );
                }
            });

        }

        /**
         * Shares btnComprar with bindComprar, so whichever of the two runs last decides what the
         * button does.
         */
        public void bindDetalhar( final MarketItem marketItem, final OnItemClickListener listener  ){

            btnComprar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onItemClick( marketItem );
                }
            });

        }

    }// viewHolder
}
